/*
 * Drives a clip export screen that shows at most one of three views (in progress, succeeded,
 * failed) based on the state of an ExportClipsClient. The constructor subscribes to the client,
 * and every client notification calls notifyChange, so data binding re-reads all three visibility
 * getters. cleanup must be called to remove that subscription from the client.
 */
package com.dortedex.avhs.video.export;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.dortedex.avhs.data.VideoSource;

import java.util.Observable;
import java.util.Observer;

public class ExportClipsViewModel extends BaseObservable {

    private final ExportClipsClient clipsClient;
    private final VideoSource videoSource;
    private final long startTime, stopTime;
    /**
     * Set only by activelyCancelExport and never cleared, so once true the failure view stays
     * hidden for the rest of this instance.
     */
    private boolean activelyCancelled = false;

    private final Observer clientObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            notifyChange();
        }
    };

    @VisibleForTesting
    ExportClipsViewModel(ExportClipsClient clipsClient, VideoSource videoSource,
                         long startTime, long stopTime) {
        this.clipsClient = clipsClient;
        this.videoSource = videoSource;
        this.startTime = startTime;
        this.stopTime = stopTime;
        clipsClient.addObserver(clientObserver);
    }

    ExportClipsViewModel(VideoSource videoSource, long startTime, long stopTime) {
        this(new ExportClipsClient(), videoSource, startTime, stopTime);
    }

    @Bindable
    public int getProgressViewVisibility() {
        return isProgressViewVisible() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getSuccessViewVisibility() {
        return isSuccessViewVisible() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getFailureViewVisibility() {
        return isFailureViewVisible() ? View.VISIBLE : View.GONE;
    }

    void cleanup() {
        clipsClient.deleteObserver(clientObserver);
    }

    void exportClips() {
        clipsClient.exportClipAsync(videoSource, startTime, stopTime);
    }

    /**
     * Unlike cancelExport, this sets activelyCancelled first. Once the client stops exporting, the
     * screen then shows neither progress nor failure, and shows success only if the latest event
     * is EXPORT_CLIP_SUCCESS.
     */
    void activelyCancelExport() {
        activelyCancelled = true;
        cancelExport();
    }

    void cancelExport() {
        clipsClient.cancel();
    }

    ExportClipsClient getClient() {
        return clipsClient;
    }

    private boolean isProgressViewVisible() {
        return clipsClient.isExportingClips();
    }

    private boolean isSuccessViewVisible() {
        return !isProgressViewVisible() && clipsClient.getLatestEvent() ==
                ExportClipsClient.ClipsClientEvent.EXPORT_CLIP_SUCCESS;
    }

    /**
     * Failure is the remaining state: it shows whenever the client is not exporting and its latest
     * event is not EXPORT_CLIP_SUCCESS, unless the export was actively cancelled.
     */
    private boolean isFailureViewVisible() {
        return !activelyCancelled && !isProgressViewVisible() && !isSuccessViewVisible();
    }
}

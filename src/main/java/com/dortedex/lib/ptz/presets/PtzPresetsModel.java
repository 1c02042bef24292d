/*
 * Runs the communicator's preset fetch and go-to-preset commands on one background thread and
 * holds the last fetched list. With a single thread, tasks run in the order they were submitted,
 * so a go-to command queued after a fetch waits for that fetch to finish. Fields are volatile
 * because the worker writes them and the main thread reads them. presets is written before
 * hasFetchedPresets, so a reader that sees the flag as true also sees the list.
 */
package com.dortedex.lib.ptz.presets;

import android.support.annotation.NonNull;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PtzPresetsModel {

    private final PtzCommunicator ptzCommunicator;
    private final ExecutorService executor;
    private volatile PtzPresetsModelListener listener;
    /**
     * Starts empty so that getPresets has a list to return before any fetch finishes.
     */
    private volatile List<PtzPreset> presets = Collections.emptyList();
    private volatile boolean hasFetchedPresets;

    PtzPresetsModel(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The listener is called on the worker thread, not on the main thread.
     */
    void fetchPresetsAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                presets = ptzCommunicator.executePtzGetPresets();
                hasFetchedPresets = true;
                if (listener != null) {
                    listener.onPresetsFetched();
                }
            }
        });
    }

    boolean hasFetchedPresets() {
        return hasFetchedPresets;
    }

    /**
     * Queued behind any earlier fetch or command on the same thread.
     */
    void goToPresetAsync(final PtzPreset ptzPreset) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ptzCommunicator.executePtzGoToPresetCommand(ptzPreset);
            }
        });
    }

    @NonNull
    List<PtzPreset> getPresets() {
        return presets;
    }

    void setPtzPresetsModelListener(PtzPresetsModelListener ptzPresetsModelListener) {
        this.listener = ptzPresetsModelListener;
    }

    interface PtzPresetsModelListener {
        /**
         * This method is called by the {@link PtzPresetsModel} when
         * the presets have been fetched from the communicator.
         */
        void onPresetsFetched();
    }
}

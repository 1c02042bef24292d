/*
 * Runs a clip export as one asynchronous Bolts chain and reports progress to Observers as
 * ClipsClientEvent values. exportClipAsync keeps the server session alive, creates a media
 * container, adds the clip range to it, finalizes it into a stream and hands that stream to
 * ClipExporter to save. Each event is posted on the UI thread, where latestEvent is also updated.
 * isExportingClips is set at the start and cleared when the final event is chosen. All exports
 * started before cancel share one cancellation source.
 */
package com.dortedex.avhs.video.export;

import android.support.annotation.VisibleForTesting;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.MediaAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class ExportClipsClient extends Observable {

    enum ClipsClientEvent {
        EXPORT_CLIP_STARTED,
        EXPORT_CLIP_SUCCESS,
        EXPORT_CLIP_FAILED,
        NOT_AUTHENTICATED,
        CANCELLED
    }

    private final ServerSessionKeeper sessionKeeper;
    private final MediaAsyncClient mediaAsyncClient;
    private final ClipExporter clipExporter;
    /**
     * Set when an export starts and cleared in the final continuation once the chain ends.
     */
    private final AtomicBoolean isExportingClips = new AtomicBoolean();
    private final AtomicReference<ClipsClientEvent> latestEvent = new AtomicReference<>();
    /**
     * Guarded by the synchronized cancel and getCancellationToken. Null means there is no live
     * source, so the next export creates a fresh one.
     */
    private CancellationTokenSource cts;

    @VisibleForTesting
    ExportClipsClient(ServerSessionKeeper sessionKeeper, MediaAsyncClient mediaAsyncClient,
                      ClipExporter clipExporter) {
        this.sessionKeeper = sessionKeeper;
        this.mediaAsyncClient = mediaAsyncClient;
        this.clipExporter = clipExporter;
    }

    ExportClipsClient() {
        this(new ServerSessionKeeper(), new MediaAsyncClient(), new ClipExporter());
    }

    void exportClipAsync(final VideoSource videoSource, final long startTime, final long stopTime) {
        final CancellationToken ct = getCancellationToken();

        isExportingClips.set(true);
        setChangedAndNotifyObservers(ClipsClientEvent.EXPORT_CLIP_STARTED);

        // onSuccessTask hands each step only the previous result, so the container ID from the
        // create step is kept here for the finalize step two steps later.
        final Capture<String> containerIdCapture = new Capture<>();

        sessionKeeper.keepAlive(ct)
                .onSuccessTask(new Continuation<Void, Task<String>>() {
                    @Override
                    public Task<String> then(Task<Void> task) {
                        return mediaAsyncClient.createMediaContainerAsync(ct);
                    }
                })
                .onSuccessTask(new Continuation<String, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<String> task) {
                        containerIdCapture.set(task.getResult());
                        return mediaAsyncClient.addMediaToContainerAsync(task.getResult(),
                                videoSource,
                                startTime,
                                stopTime,
                                ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<InputStream>>() {
                    @Override
                    public Task<InputStream> then(Task<Void> task) {
                        return mediaAsyncClient.finalizeMediaContainer(
                                containerIdCapture.get(), ct);
                    }
                })
                .onSuccessTask(new Continuation<InputStream, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<InputStream> task) {
                        // A cancel that arrives during finalizing still yields a stream; the
                        // stream is closed and the task cancelled, so no files are written.
                        if (ct.isCancellationRequested()) {
                            InputStream stream = task.getResult();
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    AxisLog.d("Failed to close archive stream");
                                }
                            }
                            return Task.cancelled();
                        }
                        // A false return from saveExportClips becomes a generic API error, which
                        // ends up reported as EXPORT_CLIP_FAILED.
                        return clipExporter.saveExportClips(task.getResult()) ?
                                Task.<Void>forResult(null) :
                                Task.<Void>forError(new ApiErrorException(ApiError.GENERIC));
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // continueWith runs whatever the outcome, because each onSuccessTask step
                        // skips itself after a fault or cancellation and passes it on to here.
                        ClipsClientEvent event;
                        // A requested cancel takes precedence over a fault, so an error caused by
                        // cancelling is reported as CANCELLED rather than as a failure.
                        if (ct.isCancellationRequested()) {
                            event = ClipsClientEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            Exception exception = task.getError();
                            if (ApiError.logAndGetSuitableApiError(exception) ==
                                    ApiError.NOT_AUTHENTICATED) {
                                event = ClipsClientEvent.NOT_AUTHENTICATED;
                            } else {
                                event = ClipsClientEvent.EXPORT_CLIP_FAILED;
                            }
                        } else {
                            event = ClipsClientEvent.EXPORT_CLIP_SUCCESS;
                        }
                        // Cleared before the event is posted, so observers already see
                        // isExportingClips as false when the final event arrives.
                        isExportingClips.set(false);
                        setChangedAndNotifyObservers(event);
                        return null;
                    }
                });
    }

    boolean isExportingClips() {
        return isExportingClips.get();
    }

    ClipsClientEvent getLatestEvent() {
        return latestEvent.get();
    }

    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            // Running chains already hold this token, so they see the cancel; clearing cts lets a
            // later export start with a token that is not cancelled.
            cts.cancel();
            cts = null;
        }
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * Task.call on the UI thread executor queues the work, so observers always run on the main
     * thread and latestEvent is updated there, possibly after this method returns.
     */
    private void setChangedAndNotifyObservers(final ClipsClientEvent event) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                latestEvent.set(event);
                setChanged();
                notifyObservers(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}

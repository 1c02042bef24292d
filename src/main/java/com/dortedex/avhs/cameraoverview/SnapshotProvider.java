/*
 * Downloads a fresh snapshot for each fully connected video source of one site, saves it through
 * SnapshotFileHandler and reports progress to observers as ProviderEvent values.
 * retrieveSnapshotsAsync keeps the session alive, starts one request per source that has a
 * snapshot stream profile, saves each image as it arrives and clears Picasso's cache for that
 * file, then sends one final event. Failures of single snapshots are ignored, so only a failing
 * session keep-alive turns the final event into an error. Cancellation uses a shared, lazily
 * created token source that cancel() fires and discards.
 */
package com.dortedex.avhs.cameraoverview;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.SnapshotFileHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

class SnapshotProvider extends Observable {

    /**
     * True from the start of retrieveSnapshotsAsync until its final continuation runs, whatever
     * the outcome.
     */
    private final AtomicBoolean isRetrievingSnapshots = new AtomicBoolean();
    private final Site site;
    private final ServerSessionKeeper sessionKeeper;
    private final DeviceAsyncClient deviceAsyncClient;
    private final SnapshotFileHandler fileHandler;
    private CancellationTokenSource cts;

    enum ProviderEvent {
        SNAPSHOT_RETRIEVAL_STARTED,
        SNAPSHOT_RETRIEVED,
        SNAPSHOT_RETRIEVAL_FINISHED,
        NOT_AUTHENTICATED,
        CONNECTIVITY_ERROR,
        SNAPSHOT_RETRIEVAL_FAILED
    }

    SnapshotProvider(final Site site, final ServerSessionKeeper sessionKeeper, final DeviceAsyncClient deviceAsyncClient, final SnapshotFileHandler fileHandler) {
        this.site = site;
        this.sessionKeeper = sessionKeeper;
        this.deviceAsyncClient = deviceAsyncClient;
        this.fileHandler = fileHandler;
    }

    /**
     * Builds a ServerSessionKeeper with no arguments and loads files through the application
     * context.
     */
    SnapshotProvider(final Site site) {
        this(site, new ServerSessionKeeper(), new DeviceAsyncClient(), new SnapshotFileHandler(AvhsApplication.getContext()));
    }

    Task<Void> retrieveSnapshotsAsync() {
        isRetrievingSnapshots.set(true);
        // Observers get SNAPSHOT_RETRIEVAL_STARTED before the keep-alive request.
        setChangedAndNotifyObservers(ProviderEvent.SNAPSHOT_RETRIEVAL_STARTED);

        final CancellationToken ct = getCancellationToken();

        return sessionKeeper.keepAlive(ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> next) {
                        List<Task<?>> snapshotTasks = new ArrayList<>();
                        // Sources that are not completely connected or have no snapshot stream
                        // profile get no request; if none qualify, whenAll of the empty list
                        // completes at once and only the start and finish events are sent.
                        for (final VideoSource videoSource : site.getVideoSources()) {
                            if (!videoSource.isCompletelyConnected()) continue;

                            StreamProfile snapshotSp = videoSource.getSnapshotStreamProfile();
                            if (snapshotSp == null) continue;

                            snapshotTasks.add(deviceAsyncClient.retrieveSnapshot(snapshotSp.getId(), ct)
                                    .onSuccess(new Continuation<InputStream, Void>() {
                                        @Override
                                        public Void then(Task<InputStream> task) {
                                            // A response that arrives after cancel() is dropped
                                            // instead of being saved and announced.
                                            if (ct.isCancellationRequested()) return null;

                                            // The cache entry for the file is cleared after
                                            // saving, so Picasso reads the new image instead of a
                                            // cached earlier one; one SNAPSHOT_RETRIEVED is sent
                                            // per saved image, e.g. three saved sources give three
                                            // events.
                                            fileHandler.saveSnapshotToFile(videoSource.getUniqueId(), task.getResult());
                                            Picasso.get().invalidate(new File(fileHandler.getAbsolutePathToSnapshot(videoSource.getUniqueId())));
                                            setChangedAndNotifyObservers(ProviderEvent.SNAPSHOT_RETRIEVED);
                                            return null;
                                        }
                                    }));
                        }
                        return Task.whenAll(snapshotTasks)
                                .continueWith(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) {
                                        // Swallow errors of single snapshot retrievals
                                        return null;
                                    }
                                });
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        ProviderEvent event = ProviderEvent.SNAPSHOT_RETRIEVAL_FINISHED;
                        if (task.isFaulted()) {
                            ApiError e = ApiError.logAndGetSuitableApiError(task.getError());
                            event = getEventFromRefreshApiError(e);
                        }

                        isRetrievingSnapshots.set(false);
                        setChangedAndNotifyObservers(event);
                        return null;
                    }
                });
    }

    boolean isRetrievingSnapshots() {
        return isRetrievingSnapshots.get();
    }

    /**
     * Discarding the source makes the next retrieval get a fresh, uncancelled token; does nothing
     * when no source exists.
     */
    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    /**
     * SESSION_EXPIRED and NOT_AUTHENTICATED map to NOT_AUTHENTICATED and CONNECTIVITY_ERROR maps
     * to itself; any other ApiError, including CANCELLED, gives SNAPSHOT_RETRIEVAL_FAILED.
     */
    private ProviderEvent getEventFromRefreshApiError(ApiError e) {
        ProviderEvent event = ProviderEvent.SNAPSHOT_RETRIEVAL_FAILED;
        switch (e) {
            case SESSION_EXPIRED:
            case NOT_AUTHENTICATED:
                event = ProviderEvent.NOT_AUTHENTICATED;
                break;
            case CONNECTIVITY_ERROR:
                event = ProviderEvent.CONNECTIVITY_ERROR;
                break;
        }
        return event;
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }

        return cts.getToken();
    }

    /**
     * Posted to the UI thread executor; setChanged must come first or Observable.notifyObservers
     * does nothing.
     */
    private void setChangedAndNotifyObservers(final ProviderEvent event) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers(event);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}

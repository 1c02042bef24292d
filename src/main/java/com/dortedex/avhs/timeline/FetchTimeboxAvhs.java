/*
 * Fetches the events for one timeline time range from the server and stores them locally. execute
 * ties the timebox's cancellation to a token, keeps the server session alive, then requests the
 * events for the video source. The final continuation handles cancellation, failure and success;
 * on success it saves the timebox record and its events and then starts a FetchTimeboxTask for the
 * same timebox.
 */
package com.dortedex.avhs.timeline;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.EventAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.FetchTimeboxFromServer;
import com.dortedex.lib.timeline.FetchTimeboxTask;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;

import java.util.List;

public class FetchTimeboxAvhs implements FetchTimeboxFromServer {
    private final EventAsyncClient client;
    private final ServerSessionKeeper sessionKeeper;
    private final VideoSource videoSource;

    public FetchTimeboxAvhs(VideoSource videoSource) {
        this.client = new EventAsyncClient();
        this.sessionKeeper = new ServerSessionKeeper();
        this.videoSource = videoSource;
    }

    @Override
    public void execute(final Timebox timebox) {
        // Cancelling the timebox cancels this token, which both async calls receive.
        final CancellationTokenSource cts = new CancellationTokenSource();

        timebox.addTimeboxCancelListener(new TimeboxCancelListener() {
            @Override
            public void onTimeboxCancel() {
                cts.cancel();
            }
        });

        // Range bounds are multiplied by 1000 for the microsecond arguments, so 1500 becomes
        // 1500000; the unscaled values are passed as well.
        final long startTimeMicro = timebox.start * 1000L;
        final long stopTimeMicro = timebox.end * 1000L;

        final TimeboxDb timeboxDb = new TimeboxDb(timebox, getSerialNumber(), getVideoSource());

        // onSuccessTask skips the event request when the keep-alive fails or is cancelled, and
        // hands that outcome on to continueWith.
        sessionKeeper.keepAlive(cts.getToken()).onSuccessTask(new Continuation<Void, Task<List<EventDb>>>() {
            @Override
            public Task<List<EventDb>> then(Task<Void> task) throws Exception {
                return client.retrieveEventsAsync(videoSource, startTimeMicro, stopTimeMicro, timebox.start, timebox.end, timeboxDb, cts.getToken());
            }
        }).continueWith(new Continuation<List<EventDb>, Void>() {
            @Override
            public Void then(Task<List<EventDb>> task) throws Exception {
                // Runs first on every outcome, before the cancellation check.
                timebox.removeTimeboxCancelListeners();

                // A cancelled request ends silently: no error is reported and nothing is saved.
                if (cts.isCancellationRequested()) {
                    AxisLog.d("Event request cancelled");

                    return null;
                }

                if (task.isFaulted()) {
                    ApiError.logAndGetSuitableApiError(task.getError());

                    timebox.error();
                } else {
                    List<EventDb> eventList = task.getResult();

                    timebox.setEvents(eventList);

                    AxisLog.d("Store timebox in database: " + timeboxDb);
                    timeboxDb.save();

                    // The timebox record is saved even when there are no events; events are saved
                    // only when the list is non-empty.
                    if (!eventList.isEmpty()) {
                        AxisLog.d("Store " + eventList.size() + " events in database.");

                        EventDb.save(eventList);
                    }

                    new FetchTimeboxTask(FetchTimeboxAvhs.this, timebox, true).execute();
                }

                return null;
            }
        });
    }

    @Override
    public String getSerialNumber() {
        return videoSource.getParentDevice().getId();
    }

    @Override
    public int getVideoSource() {
        return videoSource.getId();
    }
}

/*
 * Tests the timeline's timebox loading against a fake server and the real TimelineProvider under
 * Robolectric. setUp registers the provider, makes AsyncTask work run inline and fixes a center
 * time in a timebox that is already over. FakeServer plays the server's part by clipping the
 * recordings, storing them and finishing the timebox through FetchTimeboxTask. The first test
 * checks what is stored and how a second load is served, the second checks event navigation from
 * the center time, and each load is followed by idling the main looper so posted results arrive.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineRecordingsTest {
    private static final String SERIAL = "0123456789AB";
    private static final int VIDEO_SOURCE = 1;
    private static final long MINUTE = 60 * 1000L;

    private Application app;
    /** Two hours into a four-hour timebox that ended two days ago, so the timebox is complete. */
    private long center;
    private FakeServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextInfo.setContext(app);
        // Registered under the package name plus ".timeline", so queries through the content
        // resolver reach this provider.
        Robolectric.setupContentProvider(TimelineProvider.class, app.getPackageName() + ".timeline");
        // Background work runs on the thread that calls execute, so each load's database work is
        // done before the next line; results posted to the main looper still need the idle calls.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        });

        long twoDaysAgo = System.currentTimeMillis() - 48 * 60 * MINUTE;
        // Taking off the remainder gives the start of the timebox holding twoDaysAgo, and 120
        // minutes puts center two hours in; with a four-hour width of 14,400,000 ms, twoDaysAgo =
        // 30,000,000 leaves 1,200,000, so the start is 28,800,000 and center is 36,000,000.
        center = twoDaysAgo - twoDaysAgo % TimelineUtil.TIMEBOX_WIDTH_MILLIS + 120 * MINUTE;
        // Handed out in another order than their start times.
        server = new FakeServer("d", 15, 20, "a", -20, -15, "c", 5, 10, "b", -10, -5);
    }

    @Test
    public void recordingsFetchedForTimeboxAreStoredAndComeBackAsUiEventsInOrder() {
        TimeboxManager manager = new TimeboxManager(new TimeboxStatusChangedListener() {
            @Override
            public void onTimeboxStatusChanged(UiTimebox uiTimebox) {
            }
        });
        manager.setFetchTimeboxFromServer(server);
        TimeDefinition timeDefinition = new TimeDefinition(System.currentTimeMillis(), center, 60 * MINUTE,
                300000, 300000, 30000, 7);
        // The four start times sorted, whatever order the server gave them in.
        List<Long> expectedStarts = Arrays.asList(center - 20 * MINUTE, center - 10 * MINUTE, center + 5 * MINUTE,
                center + 15 * MINUTE);

        // First load: the timebox is not stored yet, so the fake server is asked.
        manager.updateUiTimeboxes(timeDefinition, 0, true, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TimeboxStatus.DONE, manager.getTimebox(center).getStatus());
        assertEquals(expectedStarts, starts(manager.getTimebox(center)));
        Cursor cursor = app.getContentResolver().query(TimelineContract.EVENT.getContentUri(),
                new String[] { TimelineContract.EVENT.ID }, null, null, TimelineContract.EVENT.START_TIME);
        List<String> storedIds = new ArrayList<String>();
        while (cursor.moveToNext()) {
            storedIds.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(Arrays.asList("a", "b", "c", "d"), storedIds);

        // Loaded again, the complete timebox comes from the provider without asking the server.
        manager.updateUiTimeboxes(timeDefinition, 0, true, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Still one call: the second load did not reach the server.
        assertEquals(1, server.calls);
        assertEquals(TimeboxStatus.DONE, manager.getTimebox(center).getStatus());
        assertEquals(expectedStarts, starts(manager.getTimebox(center)));
    }

    @Test
    public void jumpsToNextAndPreviousRecordingFromCenterTime() {
        TimelineView timeline = new TimelineView(app);
        timeline.setFetchTimeboxFromServer(server);
        timeline.setCenterTime(center);
        EventProvider eventProvider = new EventProvider(SERIAL, VIDEO_SOURCE, timeline, null, null, null);

        timeline.updateUiTimeboxes(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The first recording to start after center is c, 5 minutes on.
        eventProvider.jumpToNextEvent();
        assertEquals("c", eventProvider.getCurrentEvent().getId());
        // Before c comes b, running from -10 to -5 minutes.
        eventProvider.jumpToPreviousEvent();
        assertEquals("b", eventProvider.getCurrentEvent().getId());
    }

    private static List<Long> starts(UiTimebox uiTimebox) {
        List<Long> starts = new ArrayList<Long>();
        for (UiEvent uiEvent : uiTimebox.getUiEvents()) {
            starts.add(uiEvent.start);
        }
        return starts;
    }

    /**
     * Does what the app's server fetcher does with the server's answer: clip the recordings to the timebox,
     * set them on it, store timebox and events, and finish through a new FetchTimeboxTask.
     */
    private class FakeServer implements FetchTimeboxFromServer {
        /**
         * Flat id, start, end triples; the length must be a multiple of three and the types
         * String, Integer, Integer, or execute fails on the index or a cast.
         */
        private final Object[] recordings;
        /**
         * Counts execute calls; the first test uses it to tell whether a load reached the server.
         */
        int calls;

        /** Triples of id, start and end in minutes from the center time. */
        FakeServer(Object... recordings) {
            this.recordings = recordings;
        }

        @Override
        public void execute(Timebox timebox) {
            calls++;
            TimeboxDb timeboxDb = new TimeboxDb(timebox, SERIAL, VIDEO_SOURCE);
            List<EventDb> events = new ArrayList<EventDb>();
            for (int i = 0; i < recordings.length; i += 3) {
                long start = center + (Integer) recordings[i + 1] * MINUTE;
                long end = center + (Integer) recordings[i + 2] * MINUTE;
                // Keeps recordings that overlap the timebox; one that ends exactly at its start or
                // starts exactly at its end is dropped.
                if (start < timebox.end && end > timebox.start) {
                    // Keeps the full start and end and adds copies clipped to the timebox; here
                    // all four recordings lie within 20 minutes of a center 120 minutes from
                    // either edge, so none is clipped.
                    events.add(new EventDb((String) recordings[i], start, end, Math.max(start, timebox.start),
                            Math.min(end, timebox.end), UiEventType.PRIO_2, timeboxDb, 1920, 1080, 30));
                }
            }
            timebox.setEvents(events);
            timeboxDb.save();
            EventDb.save(events);
            // Runs through the executor set in setUp, on this same thread.
            new FetchTimeboxTask(this, timebox, true).execute();
        }

        @Override
        public String getSerialNumber() {
            return SERIAL;
        }

        @Override
        public int getVideoSource() {
            return VIDEO_SOURCE;
        }
    }
}

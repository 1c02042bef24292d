/*
 * Tests recorded-video playback for a camera whose recordings start on a 20-minute grid, driving
 * the timeline with simulated drags and the controller buttons. playRecordingThroughTimeline
 * switches to playback mode, waits for the timeline's boxes to load, drags the centre into a
 * recording and presses play. The tests build on the start time it returns. awaitPlaying matches
 * the newest opened stream against the name that recording() derives from that start.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.TimelineView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Recordings through the timeline: play one, jump to the next and previous, go to a date and time. Bert's
 * camera records 4 minutes every 20 minutes (stand-in data), so recordings start on the 20-minute grid.
 */
public class PlaybackJobsTest extends JobTestBase {
    /**
     * Spacing between recording starts: 20 minutes, or 1,200,000 ms.
     */
    private static final long EVERY = 20 * 60_000L;

    @Test
    public void recordingDraggedToOnTheTimelinePlaysFromThere() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        long start = playRecordingThroughTimeline(screen);
        String stream = VideoScreen.last(service.getOpenedStreams());
        assertTrue(stream, stream.startsWith("playback/" + recording(start) + "/"));
        // The stream path ends in the offset into the recording, in microseconds.
        long offsetMicros = Long.parseLong(stream.substring(stream.lastIndexOf('/') + 1));
        // The drag aimed at start plus 60 s, so the offset must be 60,000,000 µs, give or take 20
        // s for drag inaccuracy and time passing before play.
        assertEquals(60_000_000L, offsetMicros, 20_000_000L);
    }

    @Test
    public void theTimelineFollowsThePlayingRecording() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        playRecordingThroughTimeline(screen);
        TimelineView timeline = (TimelineView) screen.activity.findViewById(R.id.video_timeline);
        long from = timeline.getCenterTime();
        long since = System.currentTimeMillis();
        // The centre time must advance at least 5 s while the recording plays.
        screen.waitUntil(20000, () -> timeline.getCenterTime() >= from + 5000);
        // It must also advance by no more than the wall-clock time passed plus 2 s, so the
        // timeline moves at playback speed rather than jumping ahead.
        assertTrue(timeline.getCenterTime() - from <= System.currentTimeMillis() - since + 2000);
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringRecordings() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        long start = playRecordingThroughTimeline(screen);
        screen.press(R.id.video_controller_jump_to_next_button);
        // Next must play the recording one grid step later, and previous must play the one the
        // test started from.
        awaitPlaying(screen, start + EVERY);
        screen.press(R.id.video_controller_jump_to_previous_button);
        awaitPlaying(screen, start);
    }

    @Test
    public void pickedDateAndTimePlaysTheRecordingThen() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        VideoActivity video = screen.open(service, "bert", "bert-pass-2", null, "CAM000000006");
        assertTrue(screen.tapButton(R.id.video_toggle_mode_action_button));
        // Floors the time 24 hours ago to the grid; for example, 3,000,000 ms floors to 2,400,000
        // ms, and the picked time lies 2 minutes inside that recording.
        long start = Math.floorDiv(System.currentTimeMillis() - 86_400_000L, EVERY) * EVERY;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(start + 2 * 60_000L);
        assertTrue(screen.tapButton(R.id.video_calendar_button));
        screen.pump(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pump(100);
        // Confirming the date opens a time dialog, taken as the newest dialog and searched for its
        // TimePicker.
        Dialog clock = ShadowDialog.getLatestDialog();
        TimePicker picker = VideoScreen.find(clock.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        ((AlertDialog) clock).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pump(100);
        TimelineView timeline = (TimelineView) video.findViewById(R.id.video_timeline);
        // Only hour and minute are set, so the centre must land within a minute of start plus 2
        // minutes.
        assertEquals(start + 2 * 60_000L, timeline.getCenterTime(), 60_000.0);
        screen.press(R.id.video_controller_play_button);
        awaitPlaying(screen, start);
    }

    @Test
    public void backingOutOfTheTimePickerResumesThePlayback() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        playRecordingThroughTimeline(screen);
        assertTrue(screen.tapButton(R.id.video_calendar_button));
        // Opening the calendar pauses playback; waiting for the pause makes the later resume a
        // real check.
        screen.waitUntil(10000, () -> !screen.isPlaying());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pump(100);
        // Cancelling the time dialog after confirming the date must restart the paused playback.
        ShadowDialog.getLatestDialog().cancel();
        screen.waitUntilPlaying();
    }

    /** Switches to playback and drags the timeline into a recording that started 30 to 50 minutes ago. */
    private static long playRecordingThroughTimeline(VideoScreen screen) throws Exception {
        VideoActivity video = screen.open(service, "bert", "bert-pass-2", null, "CAM000000006");
        assertTrue(screen.tapButton(R.id.video_toggle_mode_action_button));
        TimelineView timeline = (TimelineView) video.findViewById(R.id.video_timeline);
        screen.waitUntil(10000, () -> timeline.getCurrentTimeboxStatus() == TimeboxStatus.DONE);
        // Floors 30 minutes ago to the grid, giving a recording that started 30 to 50 minutes ago;
        // if that moment is 7 minutes past a grid line, the start is 37 minutes ago.
        long start = Math.floorDiv(System.currentTimeMillis() - 30 * 60_000L, EVERY) * EVERY;
        // Pixels to drag so the centre lands one minute into the recording; dragging right brings
        // earlier times to the centre, so dx is centre time minus target over milliseconds per
        // pixel.
        float dx = (timeline.getCenterTime() - (start + 60_000L)) / timeline.getMillisPerPixel();
        float x = timeline.getWidth() / 2f;
        float y = timeline.getHeight() / 2f;
        screen.drag(timeline, x, y, x + dx / 3, y, x + 2 * dx / 3, y, x + dx, y);
        screen.press(R.id.video_controller_play_button);
        awaitPlaying(screen, start);
        return start;
    }

    private static void awaitPlaying(VideoScreen screen, long start) throws Exception {
        screen.waitUntil(40000, () -> screen.isPlaying() && String.valueOf(VideoScreen.last(service.getOpenedStreams()))
                .startsWith("playback/" + recording(start) + "/"));
    }

    private static String recording(long start) {
        // The name carries the start in whole seconds; a start of 1,200,000 ms ends the name in
        // 1200.
        return "CAM000000006-1-ea-" + start / 1000;
    }
}

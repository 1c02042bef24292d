/*
 * Tests saving media to the folder MediaHelper resolves for the app. One test takes a PNG snapshot
 * of live video, which must also post one notification. The other exports a clip from playback
 * between punch-in and punch-out marks, which are set by dragging the timeline. The clip is read
 * as records of one kind byte, an 8-byte time, a 4-byte length and the payload, to check its first
 * and last times against the marks.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.video.export.ExportClipsActivity;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.util.MediaHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** Saving video to the phone: a snapshot of live video, and a clip exported between punch-in and punch-out. */
public class SnapshotExportJobsTest extends JobTestBase {
    private static final long EVERY = 20 * 60_000L;

    @Test
    public void snapshotOfLiveVideoLandsInTheMediaFolderWithANotification() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        screen.open(service, "bert", "bert-pass-2", null, "CAM000000006");
        screen.waitUntilPlaying();
        File folder = MediaHelper.getMediaDir(VideoActivity.AVHS_MEDIA_DIRECTORY_NAME);
        // asks for the storage permission first (allowed), then saves the frame on screen as a PNG
        assertTrue(screen.tapButton(R.id.video_snapshot_action_button));
        // The wait ends only once a matching file exists and holds data; snapshot() is called
        // again for its length.
        screen.waitUntil(10000, () -> snapshot(folder) != null && snapshot(folder).length() > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void clipBetweenPunchInAndPunchOutIsExportedIntoTheMediaFolder() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        VideoActivity video = screen.open(service, "bert", "bert-pass-2", null, "CAM000000006");
        assertTrue(screen.tapButton(R.id.video_toggle_mode_action_button));
        TimelineView timeline = (TimelineView) video.findViewById(R.id.video_timeline);
        screen.waitUntil(10000, () -> timeline.getCurrentTimeboxStatus() == TimeboxStatus.DONE);
        // The same grid arithmetic yields a recording that began 30 to 50 minutes ago; the marks
        // go 1 and 3 minutes into it.
        long start = Math.floorDiv(System.currentTimeMillis() - 30 * 60_000L, EVERY) * EVERY;
        dragTo(screen, timeline, start + 60_000L);
        assertTrue(screen.tapButton(R.id.video_export_clip_action_button));
        assertTrue(screen.tapButton(R.id.export_clip_start_time_image_button));
        // The marks are read back from the timeline rather than taken from the drag targets, since
        // a drag lands only approximately.
        long punchIn = timeline.getPunchInTimeInMillis();
        dragTo(screen, timeline, start + 180_000L);
        assertTrue(screen.tapButton(R.id.export_clip_end_time_image_button));
        long punchOut = timeline.getPunchOutTimeInMillis();
        // Retried because tapButton returns false while the download button is missing or
        // disabled.
        screen.waitUntil(5000, () -> screen.tapButton(R.id.export_clip_download_image_button));
        screen.waitUntil(20000, () -> screen.host.current() instanceof ExportClipsActivity
                && screen.host.current().findViewById(R.id.export_success_view).isShown());
        File clip = new File(MediaHelper.getMediaDir(VideoActivity.AVHS_MEDIA_DIRECTORY_NAME),
                "CAM000000006_1_" + punchIn / 1000 + ".mkv");
        long first = -1;
        long last = -1;
        try (DataInputStream in = new DataInputStream(new FileInputStream(clip))) {
            // read() consumes the kind byte and returns -1 at end of file, ending the loop.
            while (in.read() >= 0) { // kind, time, length, payload
                last = in.readLong();
                // first keeps the first record's time, while last ends holding the final one.
                first = first < 0 ? last : first;
                in.skipBytes(in.readInt());
            }
        }
        assertEquals(punchIn, first);
        // The last record must fall within the second before punch-out, so the export stops just
        // short of the mark.
        assertTrue(last < punchOut && last >= punchOut - 1000);
    }

    private static void dragTo(VideoScreen screen, TimelineView timeline, long time) {
        // Positive dx drags right, bringing an earlier time to the centre; the drag is done in two
        // steps.
        float dx = (timeline.getCenterTime() - time) / timeline.getMillisPerPixel();
        float x = timeline.getWidth() / 2f;
        float y = timeline.getHeight() / 2f;
        screen.drag(timeline, x, y, x + dx / 2, y, x + dx, y);
    }

    private static File snapshot(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.startsWith("Porch_") && name.endsWith(".png"));
        // Only PNG files named from Porch_ count; the first listed is returned, or null when
        // listFiles gives null or no match.
        return files == null || files.length == 0 ? null : files[0];
    }
}

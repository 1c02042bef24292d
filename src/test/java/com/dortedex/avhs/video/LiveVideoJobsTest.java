/*
 * Drives VideoScreen through login, site choice and a camera tap, then checks live streaming
 * against the service's list of opened streams. The cases are the first profile, a quality change
 * through the quality dialog, the activity being recreated with that dialog open, and a retry
 * after the camera was disconnected. VideoScreen.last reads the most recent stream path, so each
 * assertion concerns only the newest stream.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Live video: watch it, change its quality, retry a stream that failed. */
public class LiveVideoJobsTest extends JobTestBase {
    @Test
    public void tappedCameraPlaysLiveInItsNarrowestProfile() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        screen.open(service, "anna", "anna-pass-1", "Home", "CAM000000001");
        screen.waitUntilPlaying();
        // The first stream opened for the camera must be this path; a later quality change would
        // append another entry.
        assertEquals("live/102/0", VideoScreen.last(service.getOpenedStreams()));
    }

    @Test
    public void pickedQualityReloadsTheLiveStreamInIt() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        screen.open(service, "anna", "anna-pass-1", "Home", "CAM000000001");
        screen.waitUntilPlaying();
        assertTrue(screen.tapButton(R.id.video_high_resolution_action_button));
        // The choices appear in the latest dialog; clickText returns false until a view with
        // exactly that text exists, so the wait repeats until the sheet is filled.
        screen.waitUntil(5000, () -> VideoScreen.clickText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1280x720"));
        // A new stream with this path must be opened, allowed the same 40 s as waitUntilPlaying.
        screen.waitUntil(40000, () -> "live/101/0".equals(VideoScreen.last(service.getOpenedStreams())));
        screen.waitUntilPlaying();
    }

    @Test
    public void qualitySheetLeftOpenIsClosedWhenTheSystemRemakesTheScreen() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        screen.open(service, "anna", "anna-pass-1", "Home", "CAM000000001");
        screen.waitUntilPlaying();
        assertTrue(screen.tapButton(R.id.video_high_resolution_action_button));
        // the user leaves the app with the sheet open, and the system reclaims the screen meanwhile
        VideoActivity again = (VideoActivity) host.recreateTop();
        screen.pump(100);
        // The recreated activity must hold no fragments, so the sheet left open is not restored.
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void retryPlaysAStreamThatFailedOnceTheCameraIsBack() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        screen.overview(service, "anna", "anna-pass-1", "Home");
        // The camera is marked disconnected before it is tapped, so the first attempt fails and
        // the retry view appears.
        service.setConnected("CAM000000002", false);
        VideoActivity video;
        try {
            video = screen.tapCamera("CAM000000002");
            screen.waitUntil(40000, () -> video.findViewById(R.id.info_view_retry_button).isShown());
        } finally {
            service.setConnected("CAM000000002", true);
        }
        View retry = video.findViewById(R.id.info_view_retry_button);
        // Playback must not resume by itself after reconnecting; only the retry click restarts it.
        assertFalse(screen.isPlaying());
        retry.performClick();
        screen.waitUntilPlaying();
        assertEquals("live/201/0", VideoScreen.last(service.getOpenedStreams()));
    }
}

/*
 * Checks talk-back: tapping the mic button makes the service receive audio for the speaker id,
 * with the menu item checked, and a second tap stops the flow.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;

import org.junit.Test;

/** Talking to the camera: the phone's microphone to the speaker that the service relates to the camera. */
public class TalkJobsTest extends JobTestBase {
    private static final String SPEAKER = "SPK000000001";

    @Test
    public void micButtonSendsTheMicrophoneToTheCamerasSpeakerUntilPressedAgain() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        VideoActivity video = screen.open(service, "anna", "anna-pass-1", "Home", "CAM000000001");
        screen.waitUntilPlaying();
        assertTrue(screen.tapButton(R.id.video_mic_button));
        // More than 16,000 bytes must reach the speaker within 10 s.
        screen.waitUntil(10000, () -> service.getAudioBytes(SPEAKER) > 16000);
        assertTrue(((Toolbar) video.findViewById(R.id.bottom_toolbar)).getMenu()
                .findItem(R.id.video_mic_button).isChecked());

        assertTrue(screen.tapButton(R.id.video_mic_button));
        // After half a second for the stop to take hold, the byte count must stay unchanged over a
        // further second.
        screen.pump(500);
        long sent = service.getAudioBytes(SPEAKER);
        screen.pump(1000);
        assertEquals(sent, service.getAudioBytes(SPEAKER));
    }
}

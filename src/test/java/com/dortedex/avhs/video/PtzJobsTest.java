/*
 * Tests PTZ control of one camera through the position the service records, whose first three
 * entries move as pan, tilt and zoom in these tests. openPtz opens live video, dismisses an
 * information dialog if one is showing, waits for the PTZ overlay and returns its first child. The
 * tests then tap, pinch or pick a preset on that child and wait for the service's position to
 * change.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.lib.ptz.PtzView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** PTZ on anna's front door camera, through the service's PTZ address: tap to centre, pinch to zoom, presets. */
public class PtzJobsTest extends JobTestBase {
    private static final String CAMERA = "CAM000000001";

    @Test
    public void tapTurnsTheCameraTowardsThePoint() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        View control = openPtz(screen);
        int[] before = service.getPtzPosition(CAMERA);
        // A tap at 90% of the width and 10% of the height, right of and above the centre, must
        // raise both of the first two entries.
        screen.tap(control, control.getWidth() * 0.9f, control.getHeight() * 0.1f);
        screen.waitUntil(5000, () -> service.getPtzPosition(CAMERA)[0] > before[0]);
        // The first entry is awaited; the second is then checked once, as both follow from the
        // same tap.
        assertTrue(service.getPtzPosition(CAMERA)[1] > before[1]);
    }

    @Test
    public void pinchOutZoomsTheCameraIn() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        View control = openPtz(screen);
        int zoom = service.getPtzPosition(CAMERA)[2];
        // The fingers start 20% of the width apart and end 80% apart: a widening pinch that must
        // raise the third entry.
        screen.pinch(control, control.getWidth() * 0.2f, control.getWidth() * 0.8f);
        screen.waitUntil(5000, () -> service.getPtzPosition(CAMERA)[2] > zoom);
    }

    @Test
    public void pickedPresetTurnsTheCameraToIt() throws Exception {
        VideoScreen screen = new VideoScreen(host);
        openPtz(screen);
        assertTrue(screen.tapButton(R.id.video_ptz_presets_action_button));
        screen.waitUntil(5000, () -> VideoScreen.clickText(
                screen.activity.findViewById(R.id.ptz_presets_fragment_container), "Street"));
        // the stand-in camera turns to pan 30 and tilt -5 per preset number; Street is number 2
        screen.waitUntil(5000, () -> service.getPtzPosition(CAMERA)[0] == 60);
        // Preset 2 gives 2 × 30 = 60 and 2 × -5 = -10; copying two entries leaves the zoom out of
        // the comparison.
        assertArrayEquals(new int[] {60, -10}, Arrays.copyOf(service.getPtzPosition(CAMERA), 2));
    }

    /** Live video of the PTZ camera, its information dialog answered: the PTZ control over the video. */
    private static View openPtz(VideoScreen screen) throws Exception {
        VideoActivity video = screen.open(service, "anna", "anna-pass-1", "Home", CAMERA);
        screen.waitUntilPlaying();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check covers both a null result and a dialog that is no longer showing.
        if (info != null && info.isShowing()) { // shown once a run
            info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        PtzView ptz = (PtzView) video.findViewById(R.id.ptz_view);
        // Gestures go to the overlay's first child, so both it and the overlay must be on screen.
        screen.waitUntil(5000, () -> ptz.isShown() && ptz.getChildAt(0).isShown());
        return ptz.getChildAt(0);
    }
}

/*
 * Builds a PtzView under Robolectric, sends synthetic touch events straight to its first child and
 * reads the commands the view hands to a recording PtzCommunicator. setUp sizes and lays out the
 * view; the tests then dispatch a tap or a two-finger pinch and let the main looper run so gesture
 * callbacks fire. Each test drains the shared queue in order: a tap gives one center command, and
 * a pinch gives a center command at the pinch focus followed by a zoom command.
 */
package com.dortedex.lib.ptz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Gestures on the PTZ overlay, sized to the shown video as the app does, reach the camera's
 * communicator as commands in the overlay's coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzViewTest {
    /**
     * Commands in send order; the tests poll with timeouts, so a missing command fails instead of
     * hanging.
     */
    private final BlockingQueue<PtzCommand> sent = new LinkedBlockingQueue<>();
    private View controlView;

    @Before
    public void setUp() {
        // Null attributes: the view is built in code, not inflated.
        PtzView ptzView = new PtzView(RuntimeEnvironment.getApplication(), null);
        ptzView.setPtzCommunicator(new PtzCommunicator() {
            @Override
            public void executePtzCommand(PtzCommand command) {
                sent.add(command);
            }

            @Override
            public List<PtzPreset> executePtzGetPresets() {
                // The preset calls are not used by these tests.
                return null;
            }

            @Override
            public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
            }
        });
        // The video is shown 800x450 at (100,50) in a 1000x600 screen.
        ptzView.resizeControlView(100, 50, 900, 500);
        // Measured and laid out as the whole 1000x600 screen the resize above was given for.
        ptzView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ptzView.layout(0, 0, 1000, 600);
        // Touches go to this child directly, so event coordinates are in its own frame, not the
        // screen's.
        controlView = ptzView.getChildAt(0);
    }

    @Test
    public void tapSendsCenterCommandAtTappedPointOfShownVideo() throws Exception {
        long down = SystemClock.uptimeMillis();
        // Fractional coordinates check rounding: 200.4 becomes 200 and 100.6 becomes 101, as
        // asserted below.
        touch(down, MotionEvent.ACTION_DOWN, 200.4f, 100.6f);
        touch(down, MotionEvent.ACTION_UP, 200.4f, 100.6f);
        // A single tap is confirmed once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        PtzCenterCommand center = (PtzCenterCommand) sent.poll(5, TimeUnit.SECONDS);
        assertEquals(PtzCommand.CommandType.CENTER, center.getCommandType());
        assertEquals(200, center.getPoint().getX());
        assertEquals(101, center.getPoint().getY());
        // The image size is the 800x450 rectangle passed to resizeControlView, not the 1000x600
        // screen.
        assertEquals(800, center.getImageSize().getWidth());
        assertEquals(450, center.getImageSize().getHeight());
        // Nothing else within 200 ms: the tap yields exactly one command.
        assertNull(sent.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pinchSendsCenterOnFocusThenZoomBySpreadChange() throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 200, 225);
        // Pointer index 1 goes down, shifted into the action's index bits; the two fingers are now
        // 400 apart with their focus at x 400.
        pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 600);
        pinch(down, MotionEvent.ACTION_MOVE, 150, 650);   // span 400 -> 500: the pinch begins
        // Both fingers move out by the same amount, so the focus stays at x 400 while the span
        // grows.
        pinch(down, MotionEvent.ACTION_MOVE, 50, 750);    // span 500 -> 700: scale factor 1.4
        pinch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 750);
        // The last finger lifts away from the first touch point, and no further command may
        // follow.
        touch(down, MotionEvent.ACTION_UP, 50, 225);

        PtzCenterCommand center = (PtzCenterCommand) sent.poll(5, TimeUnit.SECONDS);
        // The center point is the pinch focus, the midpoint of two fingers at y 225: (200 + 600) /
        // 2 = 400.
        assertEquals(400, center.getPoint().getX());
        assertEquals(225, center.getPoint().getY());
        assertEquals(800, center.getImageSize().getWidth());
        PtzZoomCommand zoom = (PtzZoomCommand) sent.poll(5, TimeUnit.SECONDS);
        assertEquals(PtzCommand.CommandType.ZOOM, zoom.getCommandType());
        // The command holds 0.4, the last step's factor 700 / 500 = 1.4 less one.
        assertEquals(0.4f, zoom.getScaleFactor(), 0.01f);
        assertTrue(sent.isEmpty());
    }

    private void touch(long downTime, int action, float x, float y) {
        // A single-pointer event with meta state 0, stamped with the current uptime; the sleep
        // below makes each later event newer.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        controlView.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(20);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, both at y 225, so the span is x1 - x0 and the
     * focus is their midpoint.
     */
    private void pinch(long downTime, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 225;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta and button state 0, x and y precision 1, device id 0,
        // edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        controlView.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(20);
    }
}

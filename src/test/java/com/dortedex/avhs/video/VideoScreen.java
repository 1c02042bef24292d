package com.dortedex.avhs.video;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.sites.SitesActivity;

import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ActivityHost;
import standin.HostingServiceStandIn;

/** Drives the app from its first start to the video screen of one camera, as a user would. */
final class VideoScreen {
    /** The phone's shared storage: the first test's for the whole run, as the file provider keeps that root. */
    private static Path sdcard;
    final ActivityHost host;
    VideoActivity activity;

    /**
     * What the phone gives the app besides what the host does: shared storage with the public folders (DCIM); and
     * the user, who allows each permission the app asks for.
     */
    VideoScreen(ActivityHost host) {
        this.host = host;
        host.setPermissionPrompt((activity, permissions) -> true);
        if (sdcard == null) {
            sdcard = Environment.getExternalStorageDirectory().toPath();
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
    }

    /** Logs in from the first start, picks the site when there are several, and taps the camera's picture. */
    VideoActivity open(HostingServiceStandIn service, String user, String password, String site, String deviceId)
            throws Exception {
        overview(service, user, password, site);
        return tapCamera(deviceId);
    }

    /** Logs in from the first start and picks the site when there are several: the camera overview. */
    Activity overview(HostingServiceStandIn service, String user, String password, final String site)
            throws Exception {
        JobSteps.launchAndLogIn(host, "localhost:" + service.getPort(), user, password);
        waitUntil(15000, () -> host.current() instanceof CameraOverviewActivity
                || host.current() instanceof SitesActivity
                && clickText(host.current().getWindow().getDecorView(), site));
        Activity overview = host.waitFor(CameraOverviewActivity.class, 15000);
        // once its refresh is done the app knows the cameras' states: a later change on the service is news to it
        waitUntil(15000, () -> "test_camera_overview_refresh_completed".equals(
                String.valueOf(overview.findViewById(R.id.camera_overview_list_view).getContentDescription())));
        return overview;
    }

    /** Taps the camera's picture in the overview once it is there, and lets the video screen lay out. */
    VideoActivity tapCamera(final String deviceId) throws Exception {
        final Activity overview = host.current();
        final AdapterView<?>[] grid = new AdapterView<?>[1];
        final int[] position = new int[1];
        waitUntil(15000, () -> findCamera(overview.getWindow().getDecorView(), deviceId, grid, position));
        grid[0].performItemClick(grid[0].getChildAt(position[0]), position[0], position[0]);
        activity = host.waitFor(VideoActivity.class, 5000);
        pump(100);
        return activity;
    }

    /** The cover over the video is gone while the player plays. */
    boolean isPlaying() {
        return activity.findViewById(R.id.video_cover_video_view).getVisibility() == View.GONE;
    }

    void waitUntilPlaying() throws Exception {
        // the first stream may try RTSP over HTTPS on port 443 first, where the stand-in isn't, then TCP
        waitUntil(40000, this::isPlaying);
    }

    /** Taps a toolbar button of the video screen; false when it is missing, hidden or disabled. */
    boolean tapButton(int itemId) {
        for (int toolbar : new int[] {R.id.top_toolbar, R.id.bottom_toolbar}) {
            if (((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(itemId, 0)) {
                pump(50);
                return true;
            }
        }
        return false;
    }

    /** Presses a button of the video screen once it can be pressed; a tap on the video brings back faded controls. */
    void press(final int id) throws Exception {
        final View button = activity.findViewById(id);
        waitUntil(20000, () -> {
            if (button.getVisibility() == View.VISIBLE && !button.isShown()) {
                View root = activity.getWindow().getDecorView();
                tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
            }
            return button.isEnabled() && button.isShown();
        });
        button.performClick();
        pump(50);
    }

    /** A finger on the view: down at the first point, moving through the others 100 ms apart, held still, up. */
    void drag(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        long time = start;
        touch(view, start, time, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            time += 100;
            touch(view, start, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, start, time + 500, MotionEvent.ACTION_MOVE, xy[xy.length - 2], xy[xy.length - 1]);
        touch(view, start, time + 600, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        pump(50);
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    void tap(View view, float x, float y) throws Exception {
        long start = SystemClock.uptimeMillis();
        touch(view, start, start, MotionEvent.ACTION_DOWN, x, y);
        touch(view, start, start + 50, MotionEvent.ACTION_UP, x, y);
        pump(400);
    }

    /** Two fingers on the view moving from one span to another around its centre: a pinch. */
    void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        fingers(view, start, start, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan);
        fingers(view, start, start + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, cx, cy, fromSpan);
        for (int i = 1; i <= 10; i++) {
            fingers(view, start, start + 10 + i * 30, MotionEvent.ACTION_MOVE, 2, cx, cy,
                    fromSpan + (toSpan - fromSpan) * i / 10);
        }
        fingers(view, start, start + 400, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, cx, cy, toSpan);
        fingers(view, start, start + 410, MotionEvent.ACTION_UP, 1, cx, cy, toSpan);
        pump(50);
    }

    private static void fingers(View view, long downTime, long time, int action, int count, float cx, float cy,
                                float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void touch(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void waitUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top is " + host.current());
            }
            pump(50);
            Thread.sleep(20);
        }
    }

    /** Runs the app a while; the host draws its window as the display does (the timeline measures time when drawn). */
    void pump(long millis) {
        host.pump(millis);
    }

    static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean findCamera(View view, String deviceId, AdapterView<?>[] grid, int[] position) {
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            GridView g = (GridView) view;
            for (int i = 0; i < g.getAdapter().getCount() && i < g.getChildCount(); i++) {
                if (((VideoSource) g.getAdapter().getItem(i)).getParentDevice().getId().equals(deviceId)) {
                    grid[0] = g;
                    position[0] = i;
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findCamera(((ViewGroup) view).getChildAt(i), deviceId, grid, position)) {
                    return true;
                }
            }
        }
        return false;
    }
}

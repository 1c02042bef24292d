/*
 * Checks the camera overview of the first site. The checks cover snapshots fetched and written to
 * files, per-camera state cells, pull-to-refresh, and arming the site and a single zone. The
 * @Before step clears stored snapshots, logs in, opens the top site row and waits until both
 * connected cameras show decoded images. Lookups walk the RecyclerView of zone rows and each row's
 * GridView of camera cells. States are read from content descriptions through state() and
 * refreshed(), and icons are compared by the resource id a drawable was created from. waitUntil
 * polls with host pumps because the results arrive asynchronously.
 */
package com.dortedex.avhs.cameraoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.lib.util.SnapshotFileHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class CameraOverviewJobsTest extends JobTestBase {
    /**
     * Set by openHome and read by every lookup helper.
     */
    private Activity overview;

    @Before
    public void openHome() throws Exception {
        // Clearing stored snapshots first ensures that the later file checks see only files
        // written in this run.
        new SnapshotFileHandler(RuntimeEnvironment.getApplication()).reset();
        JobSteps.launchAndLogIn(host, address, "anna", "anna-pass-1");
        Activity sites = host.waitFor(SitesActivity.class, 15000);
        host.pump(100);
        RecyclerView list = sites.findViewById(R.id.sites_list_view);
        ((View) list.getChildAt(0).findViewById(R.id.site_row_title).getParent()).performClick();
        overview = host.waitFor(CameraOverviewActivity.class, 5000);
        assertEquals("Home", overview.getTitle().toString());
        // The grid's refresh marker can appear before the images do, so the wait also requires
        // both snapshots to be shown.
        waitUntil(() -> refreshed() && showsSnapshot("Front door") && showsSnapshot("Garden"));
    }

    @Test
    public void overviewShowsSnapshotsAndCameraStatesAndPullToRefreshFetchesThemAgain() throws Exception {
        SnapshotFileHandler files = new SnapshotFileHandler(overview);
        assertSnapshot(files, "CAM000000001:1", 0x2e7d32, "Front door");
        assertSnapshot(files, "CAM000000002:1", 0x1565c0, "Garden");
        // A disabled camera has an alpha of 0.3, the adapter reports its cell as not enabled, and
        // no snapshot file is written for it.
        assertEquals("test_camera_state_disabled", state("Attic"));
        assertEquals(0.3f, cell("Attic").getAlpha(), 0.001f);
        GridView noZone = (GridView) cell("Attic").getParent();
        assertFalse(noZone.getAdapter().isEnabled(noZone.getPositionForView(cell("Attic"))));
        assertFalse(files.snapshotExists("CAM000000004:1"));
        // A disconnected camera also gets no snapshot file.
        assertEquals("test_camera_state_disconnected", state("Garage"));
        assertFalse(files.snapshotExists("CAM000000003:1"));

        // Deleting the files before refreshing shows that the refresh writes them again.
        files.reset();
        service.setConnected("CAM000000003", true);
        SwipeRefreshLayout swipe = overview.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field and
        // called directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // After the service reconnects the camera, it shows the connected-without-snapshot state;
        // the wait also requires the spinner to stop.
        waitUntil(() -> refreshed() && state("Garage").equals("test_camera_state_connected_no_snapshot")
                && files.snapshotExists("CAM000000001:1") && files.snapshotExists("CAM000000002:1")
                && showsSnapshot("Front door") && !swipe.isRefreshing());
        assertSnapshot(files, "CAM000000001:1", 0x2e7d32, "Front door");
    }

    @Test
    public void armingSiteAndZoneShowsTheNewStates() throws Exception {
        Toolbar toolbar = overview.findViewById(R.id.action_bar);
        MenuItem armDisarm = toolbar.getMenu().findItem(R.id.menu_arm_disarm);
        assertTrue(armDisarm.isVisible() && armDisarm.isEnabled());
        // The arm/disarm action opens a bottom-menu fragment, and its dialog holds the arm button.
        toolbar.getMenu().performIdentifierAction(R.id.menu_arm_disarm, 0);
        host.pump(100);
        Fragment menu = ((CameraOverviewActivity) overview).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraOverviewBottomMenuFragment).findFirst().get();
        ((CameraOverviewBottomMenuFragment) menu).getDialog().findViewById(R.id.camera_overview_bottom_menu_arm_button)
                .performClick();
        // Arming the site gives both zones the manual-armed icon.
        waitUntil(() -> zoneIcon("Entrance") == R.drawable.ic_manual_armed
                && zoneIcon("Backyard") == R.drawable.ic_manual_armed);

        View entrance = zoneRow("Entrance");
        // Tapping the zone header expands the row, which reveals its arm/disarm controls.
        entrance.findViewById(R.id.camera_overview_list_view_header_container).performClick();
        host.pump(50);
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.arm_disarm_zone_container).getVisibility());
        // The auto button changes only this zone: its icon and left bar switch to the disarmed
        // ones, while the other zone keeps the manual-armed icon.
        entrance.findViewById(R.id.camera_overview_zone_auto_button).performClick();
        waitUntil(() -> zoneIcon("Entrance") == R.drawable.ic_schedule_disarmed);
        assertEquals(R.drawable.status_bar_disarmed, shadowOf(((ImageView) zoneRow("Entrance")
                .findViewById(R.id.camera_overview_list_item_header_left_bar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_manual_armed, zoneIcon("Backyard"));
    }

    private void assertSnapshot(SnapshotFileHandler files, String uniqueId, int rgb, String name) throws Exception {
        // The stored file is read with ImageIO, and its centre pixel is sampled.
        BufferedImage image = ImageIO.read(new File(files.getAbsolutePathToSnapshot(uniqueId)));
        // Masking with 0xffffff drops alpha, so only RGB is compared.
        int pixel = image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
        // Channels are compared at shifts 0, 8 and 16 with a tolerance of 8 each; for 0x2e7d32 the
        // expected channels are 0x32, 0x7d and 0x2e.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(rgb >> shift & 0xff, pixel >> shift & 0xff, 8);
        }
        assertTrue(showsSnapshot(name));
    }

    /** The cell shows a decoded image (Picasso's), not one of the state icons. */
    private boolean showsSnapshot(String name) {
        // Only a cell whose description reports connected can show a snapshot.
        if (!state(name).equals("test_camera_state_connected")) {
            return false;
        }
        Drawable drawable = ((ImageView) cell(name).findViewById(R.id.video_source_cell_image_view)).getDrawable();
        // A positive created-from resource id would mean an icon resource, whereas a decoded
        // bitmap has none.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && shadowOf(drawable).getCreatedFromResId() <= 0;
    }

    private RecyclerView grid() {
        return overview.findViewById(R.id.camera_overview_list_view);
    }

    private boolean refreshed() {
        // String.valueOf turns a missing description into "null", so a grid without a description
        // never counts as refreshed.
        return "test_camera_overview_refresh_completed".equals(String.valueOf(grid().getContentDescription()));
    }

    private View zoneRow(String zone) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            View row = grid().getChildAt(i);
            if (zone.equals(((TextView) row.findViewById(R.id.alarm_zone_title)).getText().toString())) {
                return row;
            }
        }
        // Only laid-out rows are searched, and a zone that is not found gives null.
        return null;
    }

    private int zoneIcon(String zone) {
        ImageView icon = zoneRow(zone).findViewById(R.id.camera_overview_list_item_header_icon);
        // A hidden icon counts as 0, which matches no drawable id.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private View cell(String name) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            GridView cells = grid().getChildAt(i).findViewById(R.id.alarm_zone_camera_grid_view);
            for (int j = 0; j < cells.getChildCount(); j++) {
                View cell = cells.getChildAt(j);
                if (name.equals(((TextView) cell.findViewById(R.id.video_source_cell_name_text_view)).getText().toString())) {
                    return cell;
                }
            }
        }
        // Gives null when no laid-out cell has that name.
        return null;
    }

    private String state(String name) {
        View cell = cell(name);
        // A cell that is not yet laid out yields an empty state instead of null, so polling
        // conditions can call this before the grid fills.
        return cell == null ? "" : String.valueOf(cell.findViewById(R.id.video_source_cell_image_view).getContentDescription());
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 15 seconds of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Pumping runs posted UI work, and the short sleep lets background work progress
            // between checks.
            host.pump(50);
            Thread.sleep(20);
        }
    }
}

/*
 * Runs the login flow through the base class's host against the service at address and checks
 * where it lands. An account with two sites gets the site list, whose rows show a title, a device
 * count and a note on disconnected devices; tapping a row opens that site's camera overview and
 * stores it as the selected site. An account with one site skips the list entirely. The text
 * helper reads a row's TextView by id.
 */
package com.dortedex.avhs.sites;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;

public class SitesJobsTest extends JobTestBase {
    @Test
    public void loginWithTwoSitesListsThemAndChoosingOneOpensItsOverview() throws Exception {
        JobSteps.launchAndLogIn(host, address, "anna", "anna-pass-1");
        Activity sites = host.waitFor(SitesActivity.class, 15000);
        // Waiting only proves the activity is on top; running the app another 100 ms lets the list
        // bind and lay out its rows before getChildCount, which counts laid-out children, is read.
        host.pump(100);
        RecyclerView list = sites.findViewById(R.id.sites_list_view);
        assertEquals(2, list.getChildCount());
        View home = list.getChildAt(0);
        View shop = list.getChildAt(1);
        assertEquals("Home", text(home, R.id.site_row_title));
        assertEquals("4", text(home, R.id.site_row_number_of_devices));
        assertEquals(View.VISIBLE, home.findViewById(R.id.site_row_info).getVisibility());
        assertEquals("1 device disconnected", text(home, R.id.site_row_info));
        assertEquals("Shop", text(shop, R.id.site_row_title));
        assertEquals("1", text(shop, R.id.site_row_number_of_devices));
        // The info line is VISIBLE for the site with a disconnected device and INVISIBLE, still
        // taking its space, for the one without.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.site_row_info).getVisibility());

        ((View) shop.findViewById(R.id.site_row_title).getParent()).performClick();
        Activity overview = host.waitFor(CameraOverviewActivity.class, 5000);
        assertEquals("Shop", overview.getTitle().toString());
        // The choice is persisted too: the session helper must return the tapped site's name.
        assertEquals("Shop", SessionPrefsHelper.getInstance().getSelectedSiteName());
    }

    @Test
    public void loginWithOneSiteGoesStraightToItsOverview() throws Exception {
        JobSteps.launchAndLogIn(host, address, "bert", "bert-pass-2");
        Activity overview = host.waitFor(CameraOverviewActivity.class, 15000);
        assertEquals("Cabin", overview.getTitle().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

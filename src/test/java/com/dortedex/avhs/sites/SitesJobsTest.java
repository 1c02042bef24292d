package com.dortedex.avhs.sites;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ActivityHost;
import standin.HostingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SitesJobsTest {
    private static HostingServiceStandIn service;
    private ActivityHost host;

    @BeforeClass
    public static void startService() throws Exception {
        service = HostingServiceStandIn.start(0);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void forgetAccounts() {
        // the preference singletons outlive a test method: start each one with no saved account
        SessionPrefsHelper.getInstance().clearAsync();
        AccountsPrefsHelper.getInstance().clearAsync();
        host = new ActivityHost(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginWithTwoSitesListsThemAndChoosingOneOpensItsOverview() throws Exception {
        logIn("anna", "anna-pass-1");
        Activity sites = host.waitFor(SitesActivity.class, 15000);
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
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.site_row_info).getVisibility());

        ((View) shop.findViewById(R.id.site_row_title).getParent()).performClick();
        Activity overview = host.waitFor(CameraOverviewActivity.class, 5000);
        assertEquals("Shop", overview.getTitle().toString());
        assertEquals("Shop", SessionPrefsHelper.getInstance().getSelectedSiteName());
    }

    @Test
    public void loginWithOneSiteGoesStraightToItsOverview() throws Exception {
        logIn("bert", "bert-pass-2");
        Activity overview = host.waitFor(CameraOverviewActivity.class, 15000);
        assertEquals("Cabin", overview.getTitle().toString());
    }

    private void logIn(String user, String password) throws Exception {
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_address_edit_text)).setText("localhost:" + service.getPort());
        ((EditText) login.findViewById(R.id.login_user_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        host.pump(10);
        login.findViewById(R.id.login_button).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

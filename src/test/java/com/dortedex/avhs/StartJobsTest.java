package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.sites.SitesActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ActivityHost;
import standin.HostingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static HostingServiceStandIn service;

    @BeforeClass
    public static void startService() throws Exception {
        service = HostingServiceStandIn.start(0);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Test
    public void firstStartShowsLoginAndLoginReachesSiteList() throws Exception {
        ActivityHost host = new ActivityHost(RuntimeEnvironment.getApplication());
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_address_edit_text)).setText("localhost:" + service.getPort());
        ((EditText) login.findViewById(R.id.login_user_name_edit_text)).setText("anna");
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("anna-pass-1");
        host.pump(10);
        login.findViewById(R.id.login_button).performClick();
        host.waitFor(SitesActivity.class, 15000);
    }
}

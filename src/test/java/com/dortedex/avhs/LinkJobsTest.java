package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.HostingServiceStandIn;

/**
 * Job 6, opening the app from a hostedvideo:// link. The link keeps only the host of the address, so a
 * login from a link reaches the service on the default HTTPS port, where a second stand-in listens (the
 * tests run as root, as CI does).
 */
public class LinkJobsTest extends JobTestBase {
    /**
     * The site, device and video source of a link; its leading & joins it to the credentials
     * already in the link's query.
     */
    private static final String HOME_CAMERA = "&siteid=1&deviceid=CAM000000002&videosourceid=1";
    private static HostingServiceStandIn defaultPortService;

    @BeforeClass
    public static void startDefaultPortService() throws Exception {
        // JUnit runs the superclass's @BeforeClass first, so this starts after the base class's
        // service.
        defaultPortService = HostingServiceStandIn.start(443);
    }

    @AfterClass
    public static void stopDefaultPortService() {
        defaultPortService.stop();
    }

    @Before
    public void forgetLinkSession() {
        // LinkSessionHandler keeps its instance in static state that outlives a test method, so
        // each test starts without one.
        LinkSessionHandler.destroy(false);
    }

    @Test
    public void credentialsLinkFillsTheAddAccountFormThatLogsIn() throws Exception {
        host.start(link("hostedvideo://localhost:" + service.getPort() + "?u=anna&p=anna-pass-1"));
        Activity login = host.waitFor(LoginActivity.class, 5000);
        assertEquals(login.getString(R.string.login_add_account_title), login.getTitle().toString());
        assertEquals("localhost", field(login, R.id.login_address_edit_text));
        assertEquals("anna", field(login, R.id.login_user_name_edit_text));
        assertEquals("anna-pass-1", field(login, R.id.login_password_edit_text));
        // A link with only credentials opens the add-account form without starting a link session.
        assertNull(LinkSessionHandler.currentInstance());

        login.findViewById(R.id.login_button).performClick();
        host.waitFor(SitesActivity.class, 15000);
    }

    @Test
    public void liveViewAndPlaybackLinksOfASavedAccountOpenTheVideo() throws Exception {
        // Saving the account first makes the link's credentials match a known account; the third
        // test sends the same link without one and expects the wrong-credentials dialog.
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account("localhost", "anna", "anna-pass-1"));
        host.start(link("hostedvideo://localhost?u=anna&p=anna-pass-1" + HOME_CAMERA));
        VideoActivity live = host.waitFor(VideoActivity.class, 20000);
        VideoSource source = (VideoSource) live.getIntent().getSerializableExtra("video_source");
        assertEquals("CAM000000002", source.getParentDevice().getId());
        assertEquals("Home", SessionPrefsHelper.getInstance().getSelectedSiteName());
        assertEquals(VideoMode.LIVE, SessionPrefsHelper.getInstance().getLatestVideoMode());

        int shown = JobSteps.dialogsShown();
        // a minute into a recording of the Garden camera (the stand-in records it every three hours for two minutes)
        long every = TimeUnit.HOURS.toMillis(3);
        // Rounds (now - 6 h) down to a multiple of three hours since the epoch and adds one
        // minute; with now at 10.5 h, that is 4.5 h, rounded down to 3 h, giving 3 h 1 min. The
        // result always lies at least six and under nine hours back.
        long inRecording = (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6)) / every * every + 60_000L;
        host.start(link("hostedvideo://localhost?u=anna&p=anna-pass-1" + HOME_CAMERA + "&timestamp=" + inRecording));
        VideoActivity playback = host.waitFor(VideoActivity.class, 20000);
        // The second link must open a new VideoActivity rather than reuse the live one.
        assertNotSame(live, playback);
        assertEquals(VideoMode.PLAYBACK, SessionPrefsHelper.getInstance().getLatestVideoMode());
        // An unchanged dialog count shows that the playback link opened without any dialog.
        assertEquals(shown, JobSteps.dialogsShown());
        assertNull(LinkSessionHandler.currentInstance());
    }

    @Test
    public void faultyLinkAndLinkOfAnUnknownAccountShowTheirDialogs() throws Exception {
        // A user with no password, and a site with no device or source, make the link count as
        // faulty.
        assertEquals(text(R.string.deep_link_faulty_link), followToDialog("hostedvideo://localhost?u=anna&siteid=1"));
        // After each dialog is answered the app is expected to end at the login screen.
        host.waitFor(LoginActivity.class, 5000);
        assertEquals(text(R.string.deep_link_wrong_credentials),
                followToDialog("hostedvideo://localhost?u=anna&p=anna-pass-1" + HOME_CAMERA));
        host.waitFor(LoginActivity.class, 5000);
        assertNull(LinkSessionHandler.currentInstance());
    }

    private String followToDialog(String uri) throws Exception {
        // Counting before the start lets awaitDialog return the dialog this link shows; the
        // message is read before answering, because answering dismisses the dialog.
        int shown = JobSteps.dialogsShown();
        host.start(link(uri));
        Dialog dialog = JobSteps.awaitDialog(host, shown, 5000);
        String message = JobSteps.message(dialog);
        JobSteps.answer(host, dialog);
        return message;
    }

    private static Intent link(String uri) {
        // ACTION_VIEW with CATEGORY_BROWSABLE mirrors the intent a browser sends for a clicked
        // link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

package com.dortedex.avhs.communication.clients.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Job 9: keep-alive with silent re-login, and the not-authenticated dialog back to the accounts. */
public class SessionJobsTest extends JobTestBase {
    @Test
    public void keepAliveLogsInAgainSilentlyAndAnUnknownSessionLeadsBackToTheAccounts() throws Exception {
        JobSteps.launchAndLogIn(host, address, "bert", "bert-pass-2");
        Activity overview = host.waitFor(CameraOverviewActivity.class, 15000);
        JobSteps.awaitPopulatedSite(host, "Cabin", 15000);
        SessionPrefsHelper session = SessionPrefsHelper.getInstance();
        String firstSession = session.getSessionId();

        // eleven minutes later the service has ended the session: the keep-alive before the refresh logs in again
        assertEquals(1, service.endSessions("bert"));
        letTimePass(TimeUnit.MINUTES.toMillis(11));
        int shown = JobSteps.dialogsShown();
        pullToRefresh(overview);
        SwipeRefreshLayout layout = overview.findViewById(R.id.swipe_refresh_layout);
        JobSteps.await(host, () -> !firstSession.equals(session.getSessionId()) && !layout.isRefreshing(), 15000);
        host.pump(200);
        assertEquals(shown, JobSteps.dialogsShown());

        // ended again within the keep-alive interval: the refresh meets an unknown session
        assertEquals(1, service.endSessions("bert"));
        pullToRefresh(overview);
        Dialog dialog = JobSteps.awaitDialog(host, shown, 15000);
        assertEquals(overview.getString(R.string.app_d_background_login_failed_message), JobSteps.message(dialog));
        JobSteps.answer(host, dialog);
        host.waitFor(AccountsActivity.class, 5000);
        assertEquals("", session.getUsername());
        assertFalse(AccountsPrefsHelper.getInstance().getAccount(new Account(address, "bert", "").getUniqueId())
                .hasAllData());
    }

    /** Moves the keeper's last renewal back, as if the app had been idle that long. */
    private static void letTimePass(long millis) throws Exception {
        Field renewed = ServerSessionKeeper.class.getDeclaredField("sessionIdTimestampMillis");
        renewed.setAccessible(true);
        renewed.setLong(null, renewed.getLong(null) - millis);
    }

    /** The pull gesture ends in the layout's refresh listener. */
    private void pullToRefresh(Activity overview) throws Exception {
        SwipeRefreshLayout layout = overview.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.pump(50);
    }
}

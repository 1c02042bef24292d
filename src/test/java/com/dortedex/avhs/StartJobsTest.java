/*
 * Drives the app through its start paths using the host, address and service from JobTestBase,
 * then checks what the account and session preference helpers stored. One test logs in on a first
 * start, one launches with a saved active account, and one launches with an active account whose
 * stored password no longer matches. Each test checks which activity the start lands on.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;

/** Job 1, auto-login at start, and the successful login of job 2. */
public class StartJobsTest extends JobTestBase {
    @Test
    public void firstStartShowsLoginAndLoginReachesSiteListAndSavesTheAccount() throws Exception {
        JobSteps.launchAndLogIn(host, address, "anna", "anna-pass-1");
        host.waitFor(SitesActivity.class, 15000);
        // The lookup key comes from an Account with an empty password, so this relies on the
        // unique id being built without the password.
        Account saved = AccountsPrefsHelper.getInstance().getAccount(new Account(address, "anna", "").getUniqueId());
        assertEquals("anna-pass-1", saved.getPassword());
        assertEquals("anna", SessionPrefsHelper.getInstance().getActiveAccount().getUsername());
    }

    @Test
    public void startLogsInWithTheActiveAccountToTheSiteListOrTheSavedSite() throws Exception {
        Account anna = new Account(address, "anna", "anna-pass-1");
        AccountsPrefsHelper.getInstance().addUpdateAccount(anna);
        SessionPrefsHelper.getInstance().setActiveAccount(anna);
        host.launch();
        host.waitFor(SitesActivity.class, 15000);
        // The start loaded the account's sites into the application-wide list while it showed the
        // site list.
        assertEquals(2, AvhsApplication.getSites().size());

        // With a saved site name, the next launch skips the site list and opens that site's camera
        // overview, whose title is the site name.
        SessionPrefsHelper.getInstance().setSelectedSiteName("Shop");
        host.launch();
        assertEquals("Shop", host.waitFor(CameraOverviewActivity.class, 15000).getTitle().toString());
    }

    @Test
    public void startFallsBackToTheAccountsWhenTheActiveAccountNoLongerLogsIn() throws Exception {
        Account changed = new Account(address, "anna", "password-changed-elsewhere");
        AccountsPrefsHelper.getInstance().addUpdateAccount(changed);
        SessionPrefsHelper.getInstance().setActiveAccount(changed);
        host.launch();
        host.waitFor(AccountsActivity.class, 15000);
        // An empty session id shows that the failed auto-login left no session behind.
        assertTrue(SessionPrefsHelper.getInstance().getSessionId().isEmpty());
    }
}

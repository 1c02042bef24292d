/*
 * Walks through the accounts screen: it adds a second account from there, logs in again by tapping
 * a stored account row, and removes both accounts through each row's bottom menu. row() finds the
 * clickable part of a RecyclerView row by its username text. remove() opens that row's menu and
 * clicks the remove item in the dialog that appears. Every step shares the stored-account and
 * session preferences, so each assertion depends on the steps before it.
 */
package com.dortedex.avhs.accountlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: add an account, log in with a saved one, remove saved ones. */
public class AccountsJobsTest extends JobTestBase {
    @Test
    public void addAccountLogInWithASavedOneAndRemoveThem() throws Exception {
        JobSteps.launchAndLogIn(host, address, "anna", "anna-pass-1");
        host.waitFor(SitesActivity.class, 15000);

        // The accounts screen is started directly by intent on top of the site list.
        host.start(new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class));
        host.pump(100).findViewById(R.id.add_account_button).performClick();
        Activity add = host.waitFor(LoginActivity.class, 5000);
        // Opened from the accounts list, the login screen carries the add-account title.
        assertEquals(add.getString(R.string.login_add_account_title), add.getTitle().toString());
        JobSteps.logIn(host, add, address, "bert", "bert-pass-2");
        // This login lands on the camera overview, and the stored accounts now number two.
        host.waitFor(CameraOverviewActivity.class, 15000);
        assertEquals(2, AccountsPrefsHelper.getInstance().getAccounts().size());

        Activity accounts = host.start(new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class));
        row(accounts, "anna").performClick();
        // Tapping a stored row logs in with its saved password; the longer timeout covers the
        // whole login round.
        host.waitFor(SitesActivity.class, 30000);
        assertEquals("anna", SessionPrefsHelper.getInstance().getUsername());

        accounts = host.start(new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class));
        remove(accounts, "bert");
        assertEquals(1, ((RecyclerView) accounts.findViewById(R.id.recycler_view)).getChildCount());
        // Removing the account that is not active leaves the session unmarked.
        assertFalse(SessionPrefsHelper.getInstance().isSessionDirty());
        remove(accounts, "anna");
        // Removing the last account clears the active username and opens the login screen with its
        // add-account title.
        Activity next = host.waitFor(LoginActivity.class, 5000);
        assertEquals(next.getString(R.string.login_add_account_title), next.getTitle().toString());
        assertTrue(AccountsPrefsHelper.getInstance().getAccounts().isEmpty());
        assertEquals("", SessionPrefsHelper.getInstance().getUsername());
    }

    private void remove(Activity accounts, String username) throws Exception {
        int shown = JobSteps.dialogsShown();
        row(accounts, username).findViewById(R.id.more_menu_icon).performClick();
        host.pump(100);
        // Indexing the shown dialogs with the count taken before the click selects the bottom menu
        // that this click opened.
        ShadowDialog.getShownDialogs().get(shown).findViewById(R.id.remove_account_bottom_menu_item).performClick();
        host.pump(100);
    }

    /** The clickable part of the row that shows the account. */
    private View row(Activity accounts, String username) {
        // Pumping first lets the RecyclerView bind its rows; only laid-out children are searched.
        host.pump(100);
        RecyclerView list = accounts.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.username_text_view);
            if (username.equals(name.getText().toString())) {
                // The name view's parent is the part of the row that takes the click.
                return (View) name.getParent();
            }
        }
        throw new AssertionError("no row for " + username);
    }
}

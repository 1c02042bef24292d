/*
 * Exercises the account-details screen, which is opened from the options menu. The test switches
 * to another stored account, opens account management and backs out, then logs out after a
 * confirmation dialog. The helpers open the screen from a given activity, find a child row by
 * username and click a child by group and index. Clicks go through the list's item-click path and
 * then pump the host so that the resulting activity or dialog appears. By the indices used, group
 * 0 lists accounts and group 1 holds the manage and log-out actions.
 */
package com.dortedex.avhs.accountdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ExpandableListView;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;

/** Job 4: switch between logged-in accounts, manage accounts, log out. */
public class AccountDetailsJobsTest extends JobTestBase {
    @Test
    public void switchAccountManageAccountsAndLogOut() throws Exception {
        // bert logged in earlier on this phone
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(address, "bert", "bert-pass-2"));
        host.launch();
        // With a stored account but no active one, the start lands on the accounts list, and the
        // add button opens the login screen.
        host.waitFor(AccountsActivity.class, 5000).findViewById(R.id.add_account_button).performClick();
        JobSteps.logIn(host, host.waitFor(LoginActivity.class, 5000), address, "anna", "anna-pass-1");
        Activity sites = host.waitFor(SitesActivity.class, 15000);

        ExpandableListView list = openDetails(sites);
        // Group 0 must be expanded on open so that its children have views to click.
        assertTrue(list.isGroupExpanded(0));
        click(list, 0, childIndex(list, "bert"));
        Activity overview = host.waitFor(CameraOverviewActivity.class, 15000);
        // Choosing the other stored account logs in as it and lands on the camera overview.
        assertEquals("bert", SessionPrefsHelper.getInstance().getUsername());

        list = openDetails(overview);
        click(list, 1, 0);
        // Backing out of account management must return to the same details screen, so the list
        // view held here stays valid for the next click.
        host.waitFor(AccountsActivity.class, 5000).onBackPressed();
        host.waitFor(AccountDetailsActivity.class, 5000);

        // The count taken before the click lets awaitDialog pick out the dialog this click opens.
        int shown = JobSteps.dialogsShown();
        click(list, 1, 1);
        Dialog question = JobSteps.awaitDialog(host, shown, 5000);
        assertEquals(overview.getString(R.string.app_d_log_out_question), JobSteps.message(question));
        ((AlertDialog) question).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.waitFor(AccountsActivity.class, 5000);
        // After log-out the account entry remains but lacks full data; the empty password only
        // serves to build the lookup key.
        assertFalse(AccountsPrefsHelper.getInstance().getAccount(new Account(address, "bert", "").getUniqueId())
                .hasAllData());
        assertEquals("", SessionPrefsHelper.getInstance().getUsername());
    }

    private ExpandableListView openDetails(Activity from) throws Exception {
        shadowOf(from).clickMenuItem(R.id.menu_account_details);
        Activity details = host.waitFor(AccountDetailsActivity.class, 5000);
        // The short pump lets the list lay out its rows before the caller reads its children.
        host.pump(100);
        return details.findViewById(R.id.account_details_list);
    }

    private static int childIndex(ExpandableListView list, String username) {
        // Only group 0 is searched, and an unknown username fails the test instead of returning a
        // wrong index.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (username.equals(((Account) list.getExpandableListAdapter().getChild(0, i)).getUsername())) {
                return i;
            }
        }
        throw new AssertionError("no logged-in account " + username);
    }

    private void click(ExpandableListView list, int group, int child) {
        // performItemClick needs the flat position and the laid-out child view; subtracting the
        // first visible position turns the flat position into a child index, for example flat 3
        // with first visible 0 gives child 3.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat,
                list.getExpandableListAdapter().getChildId(group, child));
        host.pump(50);
    }
}

/*
 * Hosts the accounts list in a fragment and handles navigation around it. Back and home first
 * cancel any running login; if one was running, that press does nothing more. Otherwise, a dirty
 * session closes the whole task with finishAffinity, and a clean one falls back to normal back
 * behaviour. Stopping the activity while its window lacks focus also cancels pending work.
 */
package com.dortedex.avhs.accountlist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

/**
 * Activity to hold a list of accounts.
 */
public class AccountsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_base_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // createFragment adds a fragment only when none is found by tag, so after recreation the
        // retained instance is reused and not duplicated.
        createFragment();
        setTitle(R.string.account_list_activity_title);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!hasWindowFocus()) {
            getFragment().cancelAllTasks();
        }
    }

    @Override
    public void onBackPressed() {
        AccountsFragment fragment = getFragment();
        // Read before cancelling, so the decision below reflects whether a request was running
        // when back was pressed.
        boolean performingTasks = fragment.isPerformingTasks();
        fragment.cancelAllTasks();

        if (performingTasks) {
            return;
        }

        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();
        if (sessionPrefsHelper.isSessionDirty()) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_account_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is routed through onBackPressed so it follows the same cancel and
                // dirty-session rules.
                onBackPressed();
                return true;
            case R.id.menu_preferences:
                NavigationHelper.startActivity(this, NavigationHelper.ROUTE_PRIVACY);
                // Breaks instead of returning true, so after starting the preferences screen the
                // result comes from the superclass.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Click handler for the add account button. */
    public void onAddAccountClicked(View view) {
        NavigationHelper.startActivity(this, NavigationHelper.ROUTE_ADD_ACCOUNT);
    }

    private void createFragment() {
        if (getFragment() == null) {
            AccountsFragment fragment = new AccountsFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, AccountsFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private AccountsFragment getFragment() {
        return (AccountsFragment) getFragmentManager().findFragmentByTag(AccountsFragment.FRAGMENT_TAG);
    }
}

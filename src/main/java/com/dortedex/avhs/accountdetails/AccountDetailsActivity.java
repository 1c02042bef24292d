/*
 * Hosts the account details screen in one fragment and routes both back and up navigation through
 * it, so that a running login request is cancelled before the screen can be left. When a request
 * is in progress, the first back press only cancels it and a later press leaves. When the activity
 * stops without window focus, any running task is cancelled as well.
 */
package com.dortedex.avhs.accountdetails;

import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;

public class AccountDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_layout);

        createFragment();
        setTitle(R.string.account_details_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only when the window has no focus at stop time. If the window still has focus, a
        // running request keeps going.
        if (!hasWindowFocus()) {
            getFragment().cancelAllTasks();
        }
    }

    @Override
    public void onBackPressed() {
        AccountDetailsFragment fragment = getFragment();
        // Read before cancelling so the decision reflects whether a request was running when back
        // was pressed.
        boolean performingTasks = fragment.isPerformingTasks();
        fragment.cancelAllTasks();

        if (performingTasks) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses the back logic, so it also cancels a running request first and
            // then returns without leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createFragment() {
        // The fragment is retained and keeps its tag across recreation, so it is added only when
        // the manager does not already hold it. This avoids stacking a second copy.
        if (getFragment() == null) {
            AccountDetailsFragment fragment = new AccountDetailsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, AccountDetailsFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private AccountDetailsFragment getFragment() {
        return (AccountDetailsFragment) getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.FRAGMENT_TAG);
    }
}

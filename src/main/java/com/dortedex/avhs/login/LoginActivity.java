/*
 * Hosts a single LoginFragment, tells it whether an extra account is being added, and ties the
 * fragment's view model to the activity's lifecycle and back navigation. A back press, or a stop
 * without window focus, cancels the view model's running tasks. A back press while the session is
 * marked dirty also clears the session and closes the task's activities. The options menu leads to
 * the privacy screen.
 */
package com.dortedex.avhs.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

public class LoginActivity extends BaseActivity {

    public static final String EXTRA_ADD_ACCOUNT = "extra_add_account";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_layout);

        // The extra is optional; a missing intent or extra means a normal first login, which keeps
        // the default title.
        boolean addAccount = getIntent() != null && getIntent().getBooleanExtra(EXTRA_ADD_ACCOUNT, false);
        if (addAccount) {
            setTitle(R.string.login_add_account_title);
        }

        createFragment(addAccount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_preferences:
                NavigationHelper.startActivity(this, NavigationHelper.ROUTE_PRIVACY);
                // After starting the route this falls through to the superclass, so the item is
                // not reported as consumed here.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Tasks are cancelled only when the window has also lost focus; if focus is still held at
        // stop, running requests are left to finish.
        if (!hasWindowFocus()) {
            getFragment().getViewModel().cancelAllTasks();
        }
    }

    @Override
    public void onBackPressed() {
        getFragment().getViewModel().cancelAllTasks();

        if (SessionPrefsHelper.getInstance().isSessionDirty()) {
            // Cleanup if back pressed during reset password
            SessionPrefsHelper.getInstance().clearAsync();
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    private void createFragment(boolean addAccount) {
        // The fragment manager restores the fragment after recreation, so a new one is added only
        // when none is found by its tag.
        if (getFragment() == null) {
            LoginFragment loginFragment = new LoginFragment();

            Bundle args = new Bundle();
            args.putBoolean(EXTRA_ADD_ACCOUNT, addAccount);
            loginFragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, loginFragment, LoginFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private LoginFragment getFragment() {
        return (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.FRAGMENT_TAG);
    }
}

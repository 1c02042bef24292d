/*
 * Hosts the reset-password screen. It shows the base fragment layout and adds a
 * ResetPasswordFragment, tagged FRAGMENT_TAG, carrying the username from EXTRA_USERNAME. On back
 * navigation, including the toolbar home button, it cancels the fragment's running request.
 */
package com.dortedex.avhs.resetpassword;

import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;

public class ResetPasswordActivity extends BaseActivity {

    public static final String EXTRA_USERNAME = "username";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_layout);
        createFragment(getIntent().getStringExtra(EXTRA_USERNAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed so the same cancellation applies.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Cancel any ongoing reset password request
        getFragment().getViewModel().cancel();

        super.onBackPressed();
    }

    private void createFragment(String username) {
        // After recreation the retained fragment already exists under the tag, so adding it again
        // would create a duplicate.
        if (getFragment() == null) {
            ResetPasswordFragment fragment = new ResetPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ResetPasswordFragment.USERNAME_ARG, username);
            fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, ResetPasswordFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private ResetPasswordFragment getFragment() {
        return (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(ResetPasswordFragment.FRAGMENT_TAG);
    }

}

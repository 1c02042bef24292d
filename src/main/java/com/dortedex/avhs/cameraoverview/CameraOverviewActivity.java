/*
 * Shows the camera overview for the site whose name is stored in session preferences, and owns the
 * toolbar menu. onCreate looks that site up. If no site is found, it restarts the app in a new
 * task and never adds the content fragment; otherwise it adds one tagged CameraOverviewFragment.
 * Every later view-model access goes through that tag, and yields null while the fragment is
 * absent. When the menu is created, a property callback on the view model is registered that
 * invalidates the menu. Each invalidation re-runs onPrepareOptionsMenu, which recomputes the
 * arm/disarm item's visibility, enabled state and icon opacity.
 */
package com.dortedex.avhs.cameraoverview;

import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;

public class CameraOverviewActivity extends BaseActivity {
    @SuppressWarnings("FieldCanBeLocal")
    private final Observable.OnPropertyChangedCallback updateMenuCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            invalidateOptionsMenu();
        }
    };
    /**
     * Set only when onCreate finds no site. It makes finish() keep the stored site name so the
     * restarted task can still use it.
     */
    private boolean isRecoveringFromBeingTerminatedByAndroid = false;
    private MenuItem armDisarmMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_layout);

        String siteName = SessionPrefsHelper.getInstance().getSelectedSiteName();
        Site site = Site.findSite(siteName, AvhsApplication.getSites());

        AxisLog.d("siteName=" + siteName + ", site=" + site);

        // A missing site means there is nothing to show, so the fragment is not created.
        if (site == null) {
            isRecoveringFromBeingTerminatedByAndroid = true;
            // No selected site to show, e.g. after the activity was terminated by Android,
            // so restart in a new task.
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
            return;
        }

        setTitle(site.getName());

        createFragment();
    }

    @Override
    public void onDestroy() {
        CameraOverviewViewModel cameraOverviewViewModel = getViewModel();
        if (cameraOverviewViewModel != null) {
            cameraOverviewViewModel.removeOnPropertyChangedCallback(updateMenuCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_overview, menu);
        armDisarmMenuItem = menu.findItem(R.id.menu_arm_disarm);

        CameraOverviewViewModel cameraOverviewViewModel = getViewModel();
        if (cameraOverviewViewModel != null) {
            // Registered only after inflation, because the callback leads to updateBoundMenuItems,
            // which writes to armDisarmMenuItem.
            cameraOverviewViewModel.addOnPropertyChangedCallback(updateMenuCallback);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateBoundMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Home returns true here without calling super; the other items fall through to
                // super.onOptionsItemSelected.
                return true;
            case R.id.menu_account_details:
                NavigationHelper.startActivity(this, NavigationHelper.ROUTE_ACCOUNT_DETAILS);
                break;
            case R.id.menu_arm_disarm:
                CameraOverviewViewModel cameraOverviewViewModel = getViewModel();
                if (cameraOverviewViewModel != null) {
                    cameraOverviewViewModel.openBottomMenu(getSupportFragmentManager());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens the site list with the clear-top route before this activity finishes.
        NavigationHelper.startActivity(this, NavigationHelper.ROUTE_SITES_CLEAR_TOP);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        AxisLog.d("finish()");
        if (!isRecoveringFromBeingTerminatedByAndroid) {
            // Forgets the selected site on a normal exit, so the next start does not reopen it.
            SessionPrefsHelper.getInstance().removeSelectedSiteName();
        }
        isRecoveringFromBeingTerminatedByAndroid = false;
        super.finish();
    }

    @UiThread
    private void updateBoundMenuItems() {
        CameraOverviewViewModel cameraOverviewViewModel = getViewModel();
        if (cameraOverviewViewModel == null) {
            return;
        }

        boolean hasNoAlarmZones = cameraOverviewViewModel.getSite().getAlarmZones().isEmpty();

        boolean userHasArmPermission = SessionPrefsHelper.getInstance().userHasUpdateAlarmZoneRights();

        // Visible only when the site has at least one alarm zone and the user has update rights.
        armDisarmMenuItem.setVisible(!hasNoAlarmZones && userHasArmPermission);

        boolean isSiteEnabled = cameraOverviewViewModel.isArmDisarmSiteButtonEnabled();
        armDisarmMenuItem.setEnabled(isSiteEnabled);
        // 255 is full opacity and 127 about half, so a disabled item looks dimmed.
        armDisarmMenuItem.getIcon().setAlpha(isSiteEnabled ? 255 : 127);
    }

    private void createFragment() {
        //  We only want there to exist a single instance of CameraOverviewFragment.
        if (getFragment() == null) {
            Fragment fragment = new CameraOverviewFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment,
                            CameraOverviewFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private CameraOverviewFragment getFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (CameraOverviewFragment) fragmentManager.findFragmentByTag(
                CameraOverviewFragment.FRAGMENT_TAG);
    }

    @Nullable
    private CameraOverviewViewModel getViewModel() {
        if (getFragment() != null) {
            return getFragment().getViewModel();
        }
        return null;
    }
}

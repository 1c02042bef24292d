/*
 * Defines the app's routes as shared NavigationBundle constants and starts them as activities.
 * Each NEW_TASK variant is derived from a base route with newBuilder and replaces its flags with
 * NEW_TASK|CLEAR_TASK, so the target becomes the only activity in a fresh task. routeFromLogin
 * chooses the sites list or the camera overview depending on whether a site is already selected.
 * startActivity converts a bundle into an Intent and launches it.
 */
package com.dortedex.avhs.navigation;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dortedex.avhs.StartActivity;
import com.dortedex.avhs.accountdetails.AccountDetailsActivity;
import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.privacy.PrivacyPreferenceActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.SessionPrefsHelper;

public class NavigationHelper {

    /*
        These represent different routes through the app.
     */

    public static final NavigationBundle ROUTE_RESTART_NEW_TASK =
            new NavigationBundle.Builder()
                .setClass(StartActivity.class)
                .addBooleanExtra("com.dortedex.avhs.from_app", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build();

    public static final NavigationBundle ROUTE_LOGIN =
            new NavigationBundle.Builder()
                .setClass(LoginActivity.class)
                .build();

    /**
     * Static fields initialise in textual order, so a derived route must be declared after its
     * base. Otherwise newBuilder would be called on null.
     */
    public static final NavigationBundle ROUTE_ADD_ACCOUNT =
            ROUTE_LOGIN.newBuilder()
                .addBooleanExtra("extra_add_account", true)
                .build();

    /**
     * Keeps the add-account extra, because newBuilder copies the base route's extras.
     */
    public static final NavigationBundle ROUTE_ADD_ACCOUNT_NEW_TASK =
            ROUTE_ADD_ACCOUNT.newBuilder()
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build();

    public static final NavigationBundle ROUTE_ACCOUNTS =
            new NavigationBundle.Builder()
                .setClass(AccountsActivity.class)
                .build();

    public static final NavigationBundle ROUTE_ACCOUNTS_NEW_TASK =
            ROUTE_ACCOUNTS.newBuilder()
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build();

    public static final NavigationBundle ROUTE_SITES_CLEAR_TOP =
            new NavigationBundle.Builder()
                .setClass(SitesActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .build();

    /**
     * setFlags replaces CLEAR_TOP, so this route carries only NEW_TASK|CLEAR_TASK.
     */
    public static final NavigationBundle ROUTE_SITES_NEW_TASK =
            ROUTE_SITES_CLEAR_TOP.newBuilder()
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build();

    public static final NavigationBundle ROUTE_CAMERA_OVERVIEW =
            new NavigationBundle.Builder()
                .setClass(CameraOverviewActivity.class)
                .build();

    public static final NavigationBundle ROUTE_CAMERA_OVERVIEW_NEW_TASK =
            ROUTE_CAMERA_OVERVIEW.newBuilder()
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build();

    public static final NavigationBundle ROUTE_PRIVACY =
            new NavigationBundle.Builder()
                .setClass(PrivacyPreferenceActivity.class)
                .build();

    public static final NavigationBundle ROUTE_ACCOUNT_DETAILS =
            new NavigationBundle.Builder()
                .setClass(AccountDetailsActivity.class)
                .build();

    public static void routeFromLogin(Activity source) {
        // A null or empty selected site name leads to site selection; otherwise the user goes
        // straight to the cameras. Both routes clear the task, so back does not return to login.
        if (TextUtils.isEmpty(SessionPrefsHelper.getInstance().getSelectedSiteName())) {
            startActivity(source, ROUTE_SITES_NEW_TASK);
        } else {
            startActivity(source, ROUTE_CAMERA_OVERVIEW_NEW_TASK);
        }
    }

    public static void startActivity(@Nullable Activity source, @Nullable NavigationBundle navigationBundle) {
        // A null source or bundle silently does nothing.
        if (navigationBundle == null || source == null) {
            return;
        }

        Intent intent = new Intent(source, navigationBundle.getClazz());
        // putExtras copies the bundle's values into the Intent's own extras.
        intent.putExtras(navigationBundle.getExtras());
        int flags = navigationBundle.getFlags();
        // Zero means the route sets no flags, so the Intent keeps its defaults.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        source.startActivity(intent);
    }
}

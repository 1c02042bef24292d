/*
 * Routes the app's launch to the add-account route, the account list, the site list or the camera
 * overview, and handles any deep link left in LinkSessionHandler on the way. onCreate closes
 * non-root launches that are not marked as coming from the app. It then installs a trust manager
 * that uses platform validation, resets snapshot files and checks the link and the active account;
 * with complete credentials it starts an asynchronous login. LoginHelper and SiteProvider report
 * back through Observer callbacks, whose handlers pick the next screen. Each navigation goes
 * through startNextActivity, which finishes this activity and clears the static flag that stops a
 * second instance from repeating the login.
 */
package com.dortedex.avhs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.cameraoverview.SiteProvider;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.util.SnapshotFileHandler;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class StartActivity extends BaseActivity {
    /**
     * Boolean extra that lets this activity run when it is not the task root; without it, a
     * non-root instance finishes at once.
     */
    public static final String EXTRA_FROM_APP = "com.dortedex.avhs.from_app";

    /** Ensures that the app does not re-run the background login flow if this activity is called twice in the task stack. */
    private static boolean isBackgroundFlowStarted = false;

    private final LoginHelper loginHelper = new LoginHelper();
    private final SiteProvider siteProvider = new SiteProvider();

    /**
     * The notification argument is cast to HelperEvent, so LoginHelper has to notify with that
     * type; the site observer below relies on ProviderErrorEvent in the same way.
     */
    private final Observer loginHelperObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            LoginHelper.HelperEvent event = (LoginHelper.HelperEvent) o;
            handleLoginHelperEvent(event);
        }
    };

    private final Observer siteProviderObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            SiteProvider.ProviderErrorEvent event = (SiteProvider.ProviderErrorEvent) o;
            handleProviderErrorEvent(event);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Stays false when there is no intent.
        boolean opensFromApp = false;
        if (intent != null) {
            opensFromApp = getIntent().getBooleanExtra(StartActivity.EXTRA_FROM_APP, false);
        }

        if (!isTaskRoot() && !opensFromApp) {
            // This is not the root activity and it's not opened from the app. Close it.
            finish();
            return;
        }

        setContentView(R.layout.activity_start);

        // Install a TrustManager that validates certificates against the platform's trusted CAs.
        VapixGlobalConfig.setTrustManagerInstance(new ForgivingTrustManagerInstance());

        // Snapshot files are reset on every start that gets this far, including a repeated start
        // that returns just below.
        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(getApplicationContext());
        snapshotFileHandler.reset();

        // A second instance started while a login runs only shows the layout; the first instance's
        // observers still drive navigation.
        if (isBackgroundFlowStarted) {
            AxisLog.d("isBackgroundFlowStarted=true");
            return;
        }

        boolean isApplinkStart = false;
        // Application was started via applink - see whether it's a live view or credentials link.
        LinkSessionHandler linkHandler = LinkSessionHandler.currentInstance();
        if (linkHandler != null) {
            isApplinkStart = true;
            URIType type = linkHandler.getType();
            AxisLog.d("App started via " + type + " link.");
            // CREDENTIALS goes straight to the add-account route and UNKNOWN to the faulty-link
            // dialog; only LIVEVIEW and PLAYBACK go on to the login below, with the progress wheel
            // shown.
            switch (type) {
                case CREDENTIALS:
                    AxisLog.d("Start add account flow.");
                    startNextActivity(LoginActivity.class);
                    return; // Only handle this link type.
                case LIVEVIEW:
                case PLAYBACK:
                    showLinkLoadingView();
                    break;
                case UNKNOWN:
                default:
                    handleFaultyLink(type);
                    return; // Only handle this link type.
            }
        }

        SessionPrefsHelper sessionPrefs = SessionPrefsHelper.getInstance();

        // Update session when opened via link.
        if (isApplinkStart) {
            Account account = linkHandler.getAccount();
            AxisLog.d("Account received from link: " + account);
            // The link's account is matched to a stored one by unique id and must have all its
            // data. The session is cleared before the stored account is made active, so the link's
            // account replaces the current session.
            Account existingAccount = AccountsPrefsHelper.getInstance().getAccount(account.getUniqueId());
            if (existingAccount != null && existingAccount.hasAllData()) {
                AxisLog.d("Found matching account in database: " + existingAccount);
                sessionPrefs.clearAsync();
                sessionPrefs.setActiveAccount(existingAccount);
            } else {
                AxisLog.d("Found no matching account in database, or an account that's not logged in");
                handleFaultyLink(linkHandler.getType());
                return;
            }
        }

        // See whether we have all data needed to login.
        Account activeAccount = sessionPrefs.getActiveAccount();
        // Applies to normal starts and link starts alike: without a provider address, username or
        // password, the user goes to login or to the account list.
        if (!activeAccount.hasAllData()) {
            AxisLog.d("Provider address, username or password missing - start fallback activity.");

            startFallBackActivity();
            return;
        }

        // All data here, let's try to login.
        loginHelper.addObserver(loginHelperObserver);
        siteProvider.addObserver(siteProviderObserver);

        startBackgroundLoginFlow(activeAccount);
    }

    @Override
    public void finish() {
        // This can run from the early finish() in onCreate, before setContentView, so the progress
        // bar lookup may return null.
        hideLinkLoadingView();

        // This activity was finished. Restore the isBackgroundFlowStarted value so it's ready for the next app start.
        isBackgroundFlowStarted = false;

        super.finish();
    }

    @Override
    protected void onDestroy() {
        loginHelper.deleteObserver(loginHelperObserver);
        siteProvider.deleteObserver(siteProviderObserver);
        super.onDestroy();
    }

    private void showLinkLoadingView() {
        ProgressBar linkProgressWheel = (ProgressBar) findViewById(R.id.link_progress_wheel);
        linkProgressWheel.setVisibility(View.VISIBLE);
    }

    private void hideLinkLoadingView() {
        ProgressBar linkProgressWheel = (ProgressBar) findViewById(R.id.link_progress_wheel);
        if (linkProgressWheel != null) {
            linkProgressWheel.setVisibility(View.GONE);
        }
    }

    private void handleFaultyLink(URIType type) {
        int textId;
        // LIVEVIEW and PLAYBACK links fail only on an account mismatch or a failed login, so they
        // get the wrong-credentials text; every other type gets the faulty-link text. Pressing OK
        // leads to the fallback activity.
        switch (type) {
            case LIVEVIEW:
            case PLAYBACK:
                textId = R.string.deep_link_wrong_credentials;
                break;
            case CREDENTIALS:
            case UNKNOWN:
            default:
                textId = R.string.deep_link_faulty_link;
                break;
        }
        showFaultyLinkDialog(getString(textId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startFallBackActivity();
                    }
                });
    }

    private void showFaultyLinkDialog(String text, DialogInterface.OnClickListener listener) {
        // The link is ended here without being logged, so any later call to currentInstance sees
        // no link and behaves as for a normal start.
        LinkSessionHandler.destroy(false);
        OkDialogFragment.showDialog(getString(R.string.app_default_error_title), text,
                StartActivity.class.getSimpleName(), getFragmentManager(), listener);
    }

    /**
     * Starts the background login flow.
     *
     * @param account the account to use to login
     */
    private void startBackgroundLoginFlow(Account account) {
        AxisLog.d("Starting background login flow for account: " + account);

        // Set before the login call, so a second onCreate that runs in the meantime returns early.
        isBackgroundFlowStarted = true;
        loginHelper.performLoginProcedureAsync(account.getProviderAddress(), account.getUsername(), account.getPassword());
    }

    private void handleLoginHelperEvent(LoginHelper.HelperEvent event) {
        LinkSessionHandler linkHandler = LinkSessionHandler.currentInstance();

        switch (event) {
            case LOGIN_PROCEDURE_SUCCESSFUL:
                SessionPrefsHelper sessionPrefs = SessionPrefsHelper.getInstance();
                List<Site> sites = AvhsApplication.getSites();

                // For a live view or playback link, the site is looked up by the link's numeric id
                // among the loaded sites, overriding the stored selected site.
                if (linkHandler != null) {
                    URIType type = linkHandler.getType();
                    if (type == URIType.LIVEVIEW || type == URIType.PLAYBACK) {
                        Site site = Site.findSite(linkHandler.getSiteId(), sites);
                        if (site == null) {
                            showFaultyLinkDialog(getString(R.string.deep_link_site_not_found), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startNextActivity(SitesActivity.class);
                                }
                            });
                        } else {
                            // The selected name is saved before the refresh, and navigation then
                            // waits for SiteProvider's event in handleProviderErrorEvent.
                            sessionPrefs.setSelectedSiteName(site.getName());
                            siteProvider.refreshSiteAsync(site);
                        }
                        // Returning here keeps a link start out of the stored-site path below,
                        // whether or not the site was found.
                        return;
                    }
                }

                String siteName = sessionPrefs.getSelectedSiteName();
                Site site = Site.findSite(siteName, sites);
                // With no stored site name, or when that site is no longer in the loaded list, the
                // user picks a site.
                if (TextUtils.isEmpty(siteName) || site == null) {
                    startNextActivity(SitesActivity.class);
                } else {
                    startNextActivity(CameraOverviewActivity.class);
                }
                break;

            case PERFORMING_LOGIN_PROCEDURE:
                // Do nothing.
                break;

            // Every other login event counts as a failure: a link start shows the faulty-link
            // dialog and a normal start falls back.
            default:
                if (linkHandler != null) {
                    handleFaultyLink(linkHandler.getType());
                } else {
                    startFallBackActivity();
                }
                break;
        }
    }

    private void handleProviderErrorEvent(SiteProvider.ProviderErrorEvent event) {
        switch (event) {
            case NO_ERROR:
                // The camera overview opens only once the provider reports it is no longer
                // refreshing; any error event leads to the site list instead.
                if (!siteProvider.isRefreshing()) {
                    startNextActivity(CameraOverviewActivity.class);
                }
                break;
            default:
                startNextActivity(SitesActivity.class);
                break;
        }
    }

    /**
     * Starts either {@link LoginActivity} or {@link AccountsActivity}, depending on number of saved accounts.
     */
    private void startFallBackActivity() {
        startNextActivity(AccountsPrefsHelper.getInstance().getAccounts().isEmpty() ? LoginActivity.class : AccountsActivity.class);
    }

    private void startNextActivity(Class<? extends Activity> clazz) {
        // isAssignableFrom is true for LoginActivity and its supertypes; that case uses the
        // add-account route instead of a navigation bundle that carries the class.
        if (clazz.isAssignableFrom(LoginActivity.class)) {
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_ADD_ACCOUNT);
        } else {
            NavigationBundle naviBundle = new NavigationBundle.Builder().setClass(clazz).build();
            NavigationHelper.startActivity(this, naviBundle);
        }
        // Every navigation finishes this activity, which also resets isBackgroundFlowStarted
        // through finish().
        finish();
    }

    // This TrustManager delegates to the platform's default certificate validation
    private static class ForgivingTrustManagerInstance implements X509TrustManager {
        /**
         * Resolved once, when the instance is built, so a failure throws from the constructor call
         * in onCreate.
         */
        private final X509TrustManager platformTrustManager = defaultTrustManager();

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // All three overrides forward unchanged to the platform manager, so its accepted
            // issuers and its CertificateException on rejection pass straight through.
            return platformTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(certs, authType);
        }

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted CA store.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is used; if there is none, or the algorithm or
                // key store fails, an IllegalStateException is thrown.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No default X509TrustManager available");
        }
    }
}

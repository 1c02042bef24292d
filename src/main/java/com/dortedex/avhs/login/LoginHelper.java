/*
 * Runs the login flow against a provider and reports its progress and outcome to observers as
 * HelperEvent values, always delivered on the UI thread. Each entry point first validates its
 * input synchronously, then snapshots the stored session, writes a pending account into it and
 * starts a chain of Bolts tasks. The chain fetches the provider version and, for a full login,
 * then the credentials check, the API version, and the user and sites together. The final
 * continuation maps cancellation or the first fault to an event, restores the snapshot unless the
 * flow succeeded, and clears isPerformingRequest. All chains share one cancellation source, so
 * cancel() stops every request started since the last cancel.
 */
package com.dortedex.avhs.login;

import android.webkit.URLUtil;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.PublicAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.communication.clients.async.SiteAsyncClient;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.ServerInfo;
import com.dortedex.avhs.data.Session;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.helpers.URLHelper;
import com.dortedex.avhs.helpers.UsernameValidator;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.PrefsSession;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginHelper extends Observable {

    private static final String SCHEME_HTTPS = "https";

    private final SessionPrefsHelper prefsHelper = SessionPrefsHelper.getInstance();
    /**
     * True from the start of a task chain until its final continuation; validation failures return
     * before it is ever set.
     */
    private final AtomicBoolean isPerformingRequest = new AtomicBoolean();

    private final PublicAsyncClient publicAsyncClient;
    private final UserAsyncClient userAsyncClient;
    private final SiteAsyncClient siteAsyncClient;
    private final DeviceAsyncClient deviceAsyncClient;

    /**
     * Created lazily by getCancellationToken and nulled by cancel, so every request between two
     * cancels shares one source and the first request after a cancel gets a fresh one.
     */
    private CancellationTokenSource cts;

    /**
     * Snapshot of the session taken by preparePrefsState before the latest request overwrote it;
     * it is restored when that request does not succeed.
     */
    private PrefsSession storedSession;

    public LoginHelper() {
        this.publicAsyncClient = new PublicAsyncClient();
        this.userAsyncClient = new UserAsyncClient();
        this.siteAsyncClient = new SiteAsyncClient();
        this.deviceAsyncClient = new DeviceAsyncClient();
    }

    /**
     * Lets callers supply the four clients instead of the default instances; this constructor is
     * visible only within the package.
     */
    LoginHelper(PublicAsyncClient publicAsyncClient, UserAsyncClient userAsyncClient, SiteAsyncClient siteAsyncClient, DeviceAsyncClient deviceAsyncClient) {
        this.publicAsyncClient = publicAsyncClient;
        this.userAsyncClient = userAsyncClient;
        this.siteAsyncClient = siteAsyncClient;
        this.deviceAsyncClient = deviceAsyncClient;

    }

    public boolean isPerformingRequest() {
        return isPerformingRequest.get();
    }

    void retrieveVersionAsync(String address) {
        if (URLUtil.isHttpUrl(address)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_SCHEME);
            return;
        }

        if (!isAddressValid(address)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_PROVIDER);
            return;
        }

        // Only the host is known at this stage, so the account carries an empty username and
        // password.
        Account tempAccount = new Account(new URLHelper().getHostFromAddress(address), "", "");
        isPerformingRequest.set(true);

        // This must run before the request starts, because the snapshot it takes is what the
        // failure branch below restores.
        preparePrefsState(tempAccount);

        setChangedAndNotifyObservers(HelperEvent.RETRIEVING_VERSION);

        final CancellationToken token = getCancellationToken();

        retrieveProviderVersionAsync(token)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        isPerformingRequest.set(false);

                        // On success the temporary account stays in the session, ready for the
                        // reset password screen that the fragment opens on VERSION_RETRIEVED.
                        HelperEvent event = HelperEvent.VERSION_RETRIEVED;

                        // Cancellation takes precedence over a fault, as in the login procedure.
                        if (token.isCancellationRequested()) {
                            event = HelperEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            event = extractHelperEvent(task.getError());
                        }

                        if (event != HelperEvent.VERSION_RETRIEVED) {
                            // Restore old session state
                            prefsHelper.restoreSessionFromCopy(storedSession);
                        }

                        setChangedAndNotifyObservers(event);
                        return null;
                    }
                });
    }

    public void performLoginProcedureAsync(String address, final String username, final String password) {
        // The checks run in the order scheme, address, username, completeness, and only the first
        // failure is reported; none of them touches prefs or the busy flag.
        if (URLUtil.isHttpUrl(address)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_SCHEME);
            return;
        }

        if (!isAddressValid(address)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_PROVIDER);
            return;
        }

        if (!UsernameValidator.isUsernameValid(username)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_USERNAME);
            return;
        }

        final Account pendingAccount = new Account(new URLHelper().getHostFromAddress(address), username, password);
        // Reported as MISSING_ACCOUNT_DATA, which the fragment shows as a generic communication
        // problem.
        if (!pendingAccount.hasAllData()) {
            setChangedAndNotifyObservers(HelperEvent.MISSING_ACCOUNT_DATA);
            return;
        }

        isPerformingRequest.set(true);

        preparePrefsState(pendingAccount);
        // Timing starts only after validation has passed.
        AnalyticsAPI.startMeasuring("time_key_login");

        setChangedAndNotifyObservers(HelperEvent.PERFORMING_LOGIN_PROCEDURE);

        final CancellationToken token = getCancellationToken();

        // Each onSuccessTask step runs only if the previous one succeeded; a fault or cancellation
        // skips the remaining steps and goes straight to continueWith.
        retrieveProviderVersionAsync(token)
                // Login
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return loginAsync(pendingAccount.getUsername(), pendingAccount.getPassword(), token);
                    }
                })
                // Get provided API version for validation
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // The version is checked again after login through the same continuation,
                        // so a server that is too old or too new can still end the flow here.
                        return retrieveApiVersionAsync(token);
                    }
                })
                // Get user info and sites
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        final Task<User> userTask = userAsyncClient.retrieveUser(token);
                        // The user and site requests run concurrently; whenAll waits for both, and
                        // onSuccess runs only if neither failed.
                        final Task<List<Site>> sitesTask = retrieveSitesTask(token);

                        final List<Task<?>> tasks = new ArrayList<>();
                        Collections.addAll(tasks, sitesTask, userTask);

                        return Task.whenAll(tasks)
                                .onSuccess(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) {
                                        final List<Site> sites = sitesTask.getResult();
                                        AvhsApplication.updateSites(sites);

                                        // A site is preselected only when exactly one exists; with
                                        // zero or several sites, the name kept by
                                        // preparePrefsState stays as it was.
                                        if (sites.size() == 1) {
                                            prefsHelper.setSelectedSiteName(sites.get(0).getName());
                                        }

                                        final User user = userTask.getResult();
                                        prefsHelper.setUserRetrieveAlarmZoneRights(user.hasRetrieveAlarmZoneRights());
                                        prefsHelper.setUserUpdateAlarmZoneRights(user.hasUpdateAlarmZoneRights());

                                        SettingsPrefsHelper.getInstance().setClientIpAddress(user.getIp());
                                        return null;
                                    }
                                });
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        isPerformingRequest.set(false);

                        HelperEvent event = HelperEvent.LOGIN_PROCEDURE_SUCCESSFUL;

                        // For example, if a cancel happens during login and the request then
                        // fails, the result is still CANCELLED, not NOT_AUTHENTICATED.
                        if (token.isCancellationRequested()) {
                            event = HelperEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            event = extractHelperEvent(task.getError());
                        }

                        if (event == HelperEvent.LOGIN_PROCEDURE_SUCCESSFUL) {
                            // Only a fully successful flow adds the account to the saved accounts
                            // list.
                            AccountsPrefsHelper.getInstance().addUpdateAccount(pendingAccount);
                            AnalyticsAPI.logLoginSuccess();
                        } else {
                            // Restore old session
                            prefsHelper.restoreSessionFromCopy(storedSession);
                            // Failures, including cancellation, restore the pre-login session and
                            // are logged with their event.
                            AnalyticsAPI.logLoginFailed(event);
                        }

                        setChangedAndNotifyObservers(event);
                        return null;
                    }
                });
    }

    /**
     * Synchronized with getCancellationToken so a cancel cannot interleave with a token being
     * handed out. Tokens already given out stay linked to the cancelled source, so their chains
     * see the cancellation.
     */
    public synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    public static void logOutFromSession() {
        // Read before clearAsync so the account details are still available.
        Account activeAccount = SessionPrefsHelper.getInstance().getActiveAccount();
        SessionPrefsHelper.getInstance().clearAsync();
        // The account is saved back with an empty password, which keeps the address and username
        // in the account list.
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(
                activeAccount.getProviderAddress(),
                activeAccount.getUsername(),
                ""));
    }

    private Task<List<Site>> retrieveSitesTask(CancellationToken token) {
        // Chooses the site source from prefsHelper.isNewAvhsVersion(); in the login chain this
        // runs only after both version steps have completed.
        return prefsHelper.isNewAvhsVersion() ? siteAsyncClient.retrieveSites(token) : deviceAsyncClient.retrieveSites(token);
    }

    private void preparePrefsState(Account pendingAccount) {
        // The copy must be taken before clearing, or the failure path would restore the already
        // cleared state.
        storedSession = prefsHelper.getSessionCopy();
        prefsHelper.clearAllButSelectedSiteName();
        prefsHelper.setActiveAccount(pendingAccount);
    }

    private Task<Void> loginAsync(String username, String password, final CancellationToken token) {
        return userAsyncClient.login(username, password, token)
                .onSuccess(new Continuation<Session, Void>() {
                    @Override
                    public Void then(Task<Session> task) {
                        handleSessionData(task.getResult());
                        return null;
                    }
                });
    }

    private Task<Void> retrieveProviderVersionAsync(CancellationToken token) {
        // continueWith runs on success and failure alike, which lets the shared continuation
        // translate any failure into a LoginHelperException.
        return publicAsyncClient.retrieveProviderVersion(token)
                .continueWith(getVersionRetrievalContinuation());
    }

    private Task<Void> retrieveApiVersionAsync(CancellationToken token) {
        return publicAsyncClient.retrieveApiVersion(token)
                .continueWith(getVersionRetrievalContinuation());
    }

    private Continuation<ServerInfo, Void> getVersionRetrievalContinuation() {
        return new Continuation<ServerInfo, Void>() {
            @Override
            public Void then(Task<ServerInfo> task) throws LoginHelperException {
                if (task.isFaulted()) {
                    HelperEvent event = extractHelperEvent(task.getError());
                    // A generic server error during a version call becomes
                    // VERSION_RETRIEVAL_FAILED, so the user sees a connection problem; specific
                    // events such as SSL_ERROR pass through unchanged.
                    if (event == HelperEvent.SERVER_ERROR) {
                        event = HelperEvent.VERSION_RETRIEVAL_FAILED;
                    }
                    // Throwing makes the returned task faulted with this exception, which
                    // extractHelperEvent later unwraps to the original event.
                    throw new LoginHelperException(event);
                }

                handleVersionData(task.getResult());
                return null;
            }
        };
    }

    private void handleVersionData(ServerInfo serverInfo) throws LoginHelperException {
        String version = serverInfo.getVersion();

        // For a front door only the version is stored; the age checks apply to regular servers
        // alone.
        if (serverInfo.isFrontDoor()) {
            // Front door
            AxisLog.i("Connected to a front door, version: " + version);
            prefsHelper.setFrontDoorVersion(version);
        } else {
            // Regular server
            Version v = Version.fromString(version);

            // Too old is checked before too new, and either case aborts before any version data is
            // saved.
            if (ServerInfo.isServerVersionTooOld(v)) {
                AxisLog.d("Too old server version: " + version);
                throw new LoginHelperException(HelperEvent.OLD_SERVER_VERSION);
            }

            if (ServerInfo.isServerVersionTooNew(v)) {
                AxisLog.d("Too new server version: " + version);
                throw new LoginHelperException(HelperEvent.NEW_SERVER_VERSION);
            }

            prefsHelper.setAvhsVersion(version);
            prefsHelper.setSupportsPtz(ServerInfo.doesServerSupportPtz(v));
        }
    }

    private void handleSessionData(Session session) {
        ServerSessionKeeper.renewSessionData(session);

        // Set API host url if it exists, use provider address otherwise
        String host = session.getHost();
        // For example, when a session has a host set, that value is reduced to its host part and
        // used as the API address; with a null host, the provider address is reused.
        prefsHelper.setApiAddress(host != null ? new URLHelper().getHostFromAddress(host) :
                prefsHelper.getProviderAddress());
    }

    private HelperEvent getEventFromApiError(ApiError apiError) {
        // Any API error not listed maps to SERVER_ERROR, which the version continuation converts
        // further.
        switch (apiError) {
            case NOT_AUTHENTICATED:
                return HelperEvent.NOT_AUTHENTICATED;
            case USER_ACCOUNT_CLOSED:
                return HelperEvent.USER_ACCOUNT_CLOSED;
            case USER_ACCOUNT_LOCKED:
                return HelperEvent.USER_ACCOUNT_LOCKED;
            case USER_ACCOUNT_MIGRATING:
                return HelperEvent.USER_ACCOUNT_MIGRATING;
            case SSL_EXCEPTION:
                return HelperEvent.SSL_ERROR;
            default:
                return HelperEvent.SERVER_ERROR;
        }
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * An address is valid when it parses as a URI and any authority it has is a server authority;
     * for example, example.com passes because it has no authority, while text containing a space
     * fails to parse.
     */
    private boolean isAddressValid(String address) {
        boolean valid = true;
        try {
            URI uri = new URI(address);
            uri.parseServerAuthority();
        } catch (URISyntaxException e) {
            valid = false;
        }
        return valid;
    }

    private void setChangedAndNotifyObservers(final HelperEvent event) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // setChanged must come before notifyObservers, or Observable delivers nothing;
                // posting to the UI thread lets observers touch views even when this is called
                // from task continuations.
                setChanged();
                AxisLog.d("Notifying observers with event: " + event);
                notifyObservers(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Extracts a suitable helper event from an exception.
     */
    private HelperEvent extractHelperEvent(Exception exception) {
        // Events carried by LoginHelperException come from this class's own checks; any other
        // exception is classified through ApiError.
        if (exception instanceof LoginHelperException) {
            return ((LoginHelperException) exception).event;
        } else {
            return getEventFromApiError(ApiError.logAndGetSuitableApiError(exception));
        }
    }

    /**
     * The signals sent to observers: RETRIEVING_VERSION and PERFORMING_LOGIN_PROCEDURE mark the
     * start of a request, and each other value ends a request or rejects its input.
     */
    public enum HelperEvent {
        MISSING_ACCOUNT_DATA, // Complete all account data to complete the login
        INVALID_SCHEME, // Only https allowed
        INVALID_PROVIDER, // Input text did not represent a valid server authority
        INVALID_USERNAME,
        RETRIEVING_VERSION,
        VERSION_RETRIEVED,
        OLD_SERVER_VERSION,
        NEW_SERVER_VERSION,
        PERFORMING_LOGIN_PROCEDURE,
        LOGIN_PROCEDURE_SUCCESSFUL,
        NOT_AUTHENTICATED,
        USER_ACCOUNT_CLOSED,
        USER_ACCOUNT_LOCKED,
        USER_ACCOUNT_MIGRATING,
        SSL_ERROR,
        VERSION_RETRIEVAL_FAILED,
        SERVER_ERROR,
        CANCELLED
    }

    /**
     * Carries a HelperEvent through a faulted task so the final continuation can report the exact
     * cause.
     */
    private static final class LoginHelperException extends Exception {

        private final HelperEvent event;

        private LoginHelperException(HelperEvent event) {
            this.event = event;
        }
    }
}

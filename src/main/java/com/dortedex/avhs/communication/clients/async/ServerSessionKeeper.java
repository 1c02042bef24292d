package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.data.Session;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.TimeUnit;

/**
 * Server session keeper will make sure that the server Session ID which we have is alive
 * and if not it will renew it for us.
 */
public class ServerSessionKeeper {

    /**
     * This is 600 seconds, so keepers using the default send at most one keep-alive request every
     * 10 minutes between them.
     */
    private static final long KEEP_ALIVE_MIN_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(600);

    private final UserAsyncClient userAsyncClient;
    private final long keepAliveIntervalMillis;

    /**
     * The timestamp is static, so all instances share it, and an update anywhere throttles every
     * keeper. Starting at 0 makes the first check stale.
     */
    private static volatile long sessionIdTimestampMillis = 0;

    public ServerSessionKeeper() {
        this(new UserAsyncClient());
    }

    public ServerSessionKeeper(UserAsyncClient client) {
        this(client, KEEP_ALIVE_MIN_INTERVAL_MILLIS);
    }

    ServerSessionKeeper(UserAsyncClient userAsyncClient, long keepAliveIntervalMillis) {
        this.userAsyncClient = userAsyncClient;
        this.keepAliveIntervalMillis = keepAliveIntervalMillis;
    }

    /**
     * Keeps the session id this session keeper holds up to date by keeping it alive or getting
     * a new one if it is no longer valid.
     *
     * @param ct the cancellation token of the caller.
     * @return a task that indicates when the call is completed and if it was successful or not.
     */
    public Task<Void> keepAlive(final CancellationToken ct) {
        if (isSidRecentlyUpdated()) {
            // Only keep it alive once every now and then.
            return Task.forResult(null);
        }

        return userAsyncClient.keepSessionAlive(ct).continueWithTask(
                new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Only a server-reported error (ApiErrorException) triggers a fresh login.
                        // Any other failure is passed on unchanged and the timestamp stays old, so
                        // the next call retries.
                        if (task.isCancelled()) {
                            return Task.cancelled();
                        }
                        if (task.isFaulted()) {
                            Exception exception = task.getError();
                            if (exception instanceof ApiErrorException) {
                                AxisLog.d("SID renewal failed because of server side error. Trying to log in again");
                                return performBackgroundLoginAttempt(ct);
                            } else {
                                return Task.forError(exception);
                            }
                        }

                        updateSessionIdTimestamp();
                        return Task.forResult(null);
                    }
                });
    }

    /**
     * Server session id.
     *
     * @return the session id string.
     */
    public static String getSessionId() {
        return SessionPrefsHelper.getInstance().getSessionId();
    }

    /**
     * Updates the internally cached session data.
     *
     * @param session the session which current data will be stored from.
     */
    public static void renewSessionData(Session session) {
        updateSessionIdTimestamp();
        SessionPrefsHelper.getInstance().setSessionId(session.getId());
    }


    private static void updateSessionIdTimestamp() {
        sessionIdTimestampMillis = System.currentTimeMillis();
    }

    /**
     * The credentials are read from SessionPrefsHelper at call time. If the login fails, onSuccess
     * skips storing the session and the error reaches the caller, with the timestamp untouched.
     */
    private Task<Void> performBackgroundLoginAttempt(CancellationToken ct) {
        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();
        return userAsyncClient.loginApi(
                sessionPrefsHelper.getUsername(),
                sessionPrefsHelper.getPassword(),
                ct).onSuccess(new Continuation<Session, Void>() {
            @Override
            public Void then(Task<Session> task) {
                ServerSessionKeeper.renewSessionData(task.getResult());
                return null;
            }
        });
    }

    private boolean isSidRecentlyUpdated() {
        // For example, an interval of 600000 and a last update 120000 ms ago gives 120000 <
        // 600000, so no request is sent. A clock set backwards yields a negative value, which also
        // counts as recent.
        long millisSinceKeepAlive = System.currentTimeMillis() - sessionIdTimestampMillis;
        AxisLog.d("Millis since session id update " + millisSinceKeepAlive);
        return millisSinceKeepAlive < keepAliveIntervalMillis;
    }

}

/*
 * Runs the reset-password request through a PublicAsyncClient and reports each stage to observers
 * on the UI thread as a HelperEvent. resetPassword first validates the username, then emits
 * RESETTING_PASSWORD and later one of SUCCESS, FAILED or CANCELLED. latestEvent records the last
 * emitted event so that isResettingPassword can answer. A shared CancellationTokenSource lets one
 * cancel call stop every request started since the previous cancel.
 */
package com.dortedex.avhs.resetpassword;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.PublicAsyncClient;
import com.dortedex.avhs.helpers.UsernameValidator;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.concurrent.Callable;

class ResetPasswordHelper extends Observable {

    enum HelperEvent {
        RESETTING_PASSWORD,
        RESET_PASSWORD_SUCCESS,
        RESET_PASSWORD_FAILED,
        INVALID_USERNAME,
        CANCELLED
    }

    private HelperEvent latestEvent;
    private CancellationTokenSource cts;
    private final PublicAsyncClient publicAsyncClient;

    ResetPasswordHelper() {
        publicAsyncClient = new PublicAsyncClient();
    }

    ResetPasswordHelper(PublicAsyncClient publicAsyncClient) {
        this.publicAsyncClient = publicAsyncClient;
    }

    void resetPassword(String username, String emailOrPhone) {
        // An invalid username only emits INVALID_USERNAME; no request is sent.
        if (!UsernameValidator.isUsernameValid(username)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_USERNAME);
            return;
        }

        setChangedAndNotifyObservers(HelperEvent.RESETTING_PASSWORD);
        // Reuses the current source, so all requests since the last cancel share one token.
        final CancellationToken cancellationToken = getCancellationToken();

        publicAsyncClient.resetPassword(username, emailOrPhone, cancellationToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Runs for every outcome, starting from success. Cancellation is checked before
                // faults; for example, a faulted task yields RESET_PASSWORD_FAILED after its error
                // is logged.
                HelperEvent event = HelperEvent.RESET_PASSWORD_SUCCESS;

                if (task.isCancelled()) {
                    event = HelperEvent.CANCELLED;
                } else if (task.isFaulted()) {
                    event = HelperEvent.RESET_PASSWORD_FAILED;
                    // The returned ApiError is not used; only the logging side effect matters
                    // here.
                    ApiError.logAndGetSuitableApiError(task.getError());
                }

                setChangedAndNotifyObservers(event);
                return null;
            }
        });
    }

    boolean isResettingPassword() {
        return latestEvent == HelperEvent.RESETTING_PASSWORD;
    }

    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            // Nulling the source makes the next request create a fresh one, since a cancelled
            // source's tokens stay cancelled.
            cts = null;
        }
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }

        return cts.getToken();
    }

    private void setChangedAndNotifyObservers(final HelperEvent event) {
        // latestEvent changes at once on the calling thread, while the notification is posted to
        // the UI executor, so isResettingPassword can change before observers hear of it.
        latestEvent = event;
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // java.util.Observable ignores notifyObservers unless setChanged was called first.
                setChanged();
                notifyObservers(event);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}

/*
 * Moves the blocking UserClient calls onto the Bolts background executor, each returning a Task
 * that carries the result or the thrown exception. ServerSessionKeeper chains two of them: when
 * keepSessionAlive faults with an ApiErrorException, it calls loginApi with the stored credentials
 * and saves the returned session.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.UserClient;
import com.dortedex.avhs.data.Session;
import com.dortedex.avhs.data.User;

import java.util.concurrent.Callable;

/**
 * Asynchronous client for User endpoints.
 */
public class UserAsyncClient {

    private final UserClient client = new UserClient();

    public Task<Void> keepSessionAlive(final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
                // The exception type matters here: ServerSessionKeeper retries with a login only
                // for ApiErrorException and passes any other error through.
                client.keepSessionAlive(ct);
                return null;
            }
        }, ct);
    }

    public Task<User> retrieveUser(final CancellationToken ct) {
        return Task.callInBackground(new Callable<User>() {
            @Override
            public User call() throws ApiErrorException {
                return client.retrieveUser(ct);
            }
        }, ct);
    }

    /**
     * login and loginApi differ only in which client method they call; the session keeper uses
     * loginApi.
     */
    public Task<Session> login(final String username, final String password, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Session>() {
            @Override
            public Session call() throws ApiErrorException {
                return client.login(username, password, ct);
            }
        }, ct);
    }

    public Task<Session> loginApi(final String username, final String password, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Session>() {
            @Override
            public Session call() throws ApiErrorException {
                return client.loginApi(username, password, ct);
            }
        }, ct);
    }
}

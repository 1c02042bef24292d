/*
 * Runs the requests of a PublicClient on the Bolts background executor: two server-info queries
 * and a password reset. Each returns a Task holding the client's result or its exception.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.PublicClient;
import com.dortedex.avhs.data.ServerInfo;

import java.util.concurrent.Callable;

/**
 * Asynchronous client for Public endpoint.
 */
public class PublicAsyncClient {

    private final PublicClient client = new PublicClient();

    public Task<ServerInfo> retrieveProviderVersion(final CancellationToken ct) {
        return Task.callInBackground(new Callable<ServerInfo>() {
            @Override
            public ServerInfo call() throws ApiErrorException {
                return client.retrieveProviderVersion(ct);
            }
        }, ct);
    }

    /**
     * Same shape as the provider lookup, but calls the client's API version request.
     */
    public Task<ServerInfo> retrieveApiVersion(final CancellationToken ct) {
        return Task.callInBackground(new Callable<ServerInfo>() {
            @Override
            public ServerInfo call() throws ApiErrorException {
                return client.retrieveApiVersion(ct);
            }
        }, ct);
    }

    public Task<Void> resetPassword(final String username, final String email, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
            	// The reset has no result, so the task completes with null once the client
            	// returns; a failure shows only as the task's error.
            	client.resetPassword(username, email, ct);
            	return null;
            }
        }, ct);
    }
}

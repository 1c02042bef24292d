/*
 * Runs the StreamProfileClient's profile listing on the Bolts background executor and hands back a
 * Task holding the list or the client's exception. The token can cancel the task before the
 * request starts.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.StreamProfileClient;
import com.dortedex.avhs.data.StreamProfile;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asynchronous client for Stream Profile endpoint.
 */
public class StreamProfileAsyncClient {

    private final StreamProfileClient client = new StreamProfileClient();

    public Task<List<StreamProfile>> retrieveStreamProfiles(final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<StreamProfile>>() {
            @Override
            public List<StreamProfile> call() throws ApiErrorException {
                return client.retrieveStreamProfiles(ct);
            }
        }, ct);
    }

}

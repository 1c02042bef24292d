/*
 * Exposes the event lookup of an EventClient as a Bolts Task, passing the source, time and
 * interval bounds, timebox and token straight through.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.EventClient;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.TimeboxDb;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asynchronous client for Event endpoint.
 */
public class EventAsyncClient {

    private final EventClient client = new EventClient();

    public Task<List<EventDb>> retrieveEventsAsync(final VideoSource videoSource, final long startTime, final long stopTime, final long intervalStart, final long intervalEnd, final TimeboxDb timebox, final CancellationToken ct) {
        // Unlike the other async clients, this uses Task.call, which runs the request on the
        // calling thread, so the caller waits for the network call.
        return Task.call(new Callable<List<EventDb>>() {
            @Override
            public List<EventDb> call() throws ApiErrorException {
                return client.retrieveEvents(videoSource, startTime, stopTime, intervalStart, intervalEnd, timebox, ct);
            }
        }, ct);
    }

}

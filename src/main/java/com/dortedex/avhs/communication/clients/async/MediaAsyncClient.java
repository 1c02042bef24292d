/*
 * Moves the blocking calls of a MediaClient onto the Bolts background executor, returning each
 * result, or the thrown exception, through a Task. Live and playback streaming info are separate
 * requests. The container methods are linked only by the session id string that the caller carries
 * from one call to the next; this class keeps no session state itself.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.MediaClient;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.VideoSource;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Asynchronous client for Media endpoints.
 */
public class MediaAsyncClient {

    private final MediaClient client = new MediaClient();

    public Task<StreamingInfo> retrieveLiveStreamingInfoAsync(final int streamProfileId, final int videoSourceId, final boolean legacy, final CancellationToken ct) {
        return Task.callInBackground(new Callable<StreamingInfo>() {
            @Override
            public StreamingInfo call() throws ApiErrorException {
                return client.retrieveLiveStreamingInfo(streamProfileId, videoSourceId, legacy, ct);
            }
        }, ct);
    }

    public Task<StreamingInfo> retrievePlaybackStreamingInfoAsync(final String recordingId, final int
            streamProfileId, final boolean legacy, final long startTime, final StorageType storageType,
                                                                  final CancellationToken ct) {
        return Task.callInBackground(new Callable<StreamingInfo>() {
            @Override
            public StreamingInfo call() throws ApiErrorException {
                // startTime and storageType are forwarded unchanged, with no range or null check
                // here.
                return client.retrievePlaybackStreamingInfo(recordingId, streamProfileId, legacy, startTime,
                        storageType, ct);
            }
        }, ct);
    }

    public Task<String> createMediaContainerAsync(final CancellationToken ct) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws ApiErrorException {
                return client.createMediaContainer(ct);
            }
        }, ct);
    }

    public Task<Void> addMediaToContainerAsync(final String sessionId, final VideoSource videoSource, final long
            startTime, final long endTime, final CancellationToken ct) {
        // A Void task must complete with null, so the callable returns null after the client call
        // succeeds. A thrown ApiErrorException instead faults the task.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
                client.addMediaToContainer(sessionId, videoSource, startTime, endTime, ct);
                return null;
            }
        }, ct);
    }

    public Task<InputStream> finalizeMediaContainer(final String sessionId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                // This callable declares throws Exception, so any checked exception from the
                // client surfaces as the task's error. The returned stream is passed on unread.
                return client.finalizeMediaContainer(sessionId, ct);
            }
        }, ct);
    }
}

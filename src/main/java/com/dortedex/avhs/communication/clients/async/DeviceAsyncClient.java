/*
 * Wraps each blocking request of a DeviceClient in a Bolts Task so callers can fetch device data
 * without blocking their own thread. Every method hands a Callable to Task.callInBackground, which
 * runs it on the Bolts background executor. The synchronous call's return value becomes the task
 * result, and any exception it throws becomes the task's error.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.DeviceClient;
import com.dortedex.avhs.data.Capabilities;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Asynchronous client for Device endpoints.
 */
public class DeviceAsyncClient {

    /**
     * One synchronous client per instance, created eagerly and reused by every method. All
     * networking happens inside it; this class only moves the calls off the caller's thread.
     */
    private final DeviceClient client = new DeviceClient();

    public Task<List<Site>> retrieveSites(final CancellationToken ct) {
        // The token goes both to the task and to the synchronous call. If cancellation is
        // requested before the background job starts, Bolts marks the task cancelled without
        // calling the client. A request that is already running stops only if the client itself
        // checks the token.
        return Task.callInBackground(new Callable<List<Site>>() {
            @Override
            public List<Site> call() throws ApiErrorException {
                return client.retrieveSites(ct);
            }
        }, ct);
    }

    public Task<List<Device>> retrieveDevices(final List<String> siteIds, final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<Device>>() {
            @Override
            public List<Device> call() throws ApiErrorException {
                // The list of ids is passed through as is, with no empty or null check here, so
                // what an empty list yields depends on the client.
                return client.retrieveDevices(siteIds, ct);
            }
        }, ct);
    }

    public Task<Map<String, List<VideoSource>>> retrieveVideoSources(final List<String> deviceIds, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Map<String, List<VideoSource>>>() {
            @Override
            public Map<String, List<VideoSource>> call() throws ApiErrorException {
                return client.retrieveVideoSources(deviceIds, ct);
            }
        }, ct);
    }

    public Task<List<Capabilities>> retrieveCapabilities(final List<String> deviceIds, final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<Capabilities>>() {
            @Override
            public List<Capabilities> call() throws ApiErrorException {
                return client.retrieveCapabilities(deviceIds, ct);
            }
        }, ct);
    }

    public Task<InputStream> retrieveSnapshot(final int videoSourceId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<InputStream>() {
            @Override
            public InputStream call() throws ApiErrorException {
                // The stream becomes the task result; nothing here reads or closes it, so it is
                // left to whoever consumes the task.
                return client.retrieveSnapshot(videoSourceId, ct);
            }
        }, ct);
    }

    public Task<URL> retrieveAudioTransmitUrl(final String speakerAudioSourceId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<URL>() {
            @Override
            public URL call() throws ApiErrorException {
                return client.retrieveAudioTransmitUrl(speakerAudioSourceId, ct);
            }
        }, ct);
    }

    public Task<URL> retrievePtzUrl(final String clientId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<URL>() {
            @Override
            public URL call() throws ApiErrorException {
                return client.retrievePtzUrl(clientId, ct);
            }
        }, ct);
    }

    public Task<Map<Integer, List<PtzPreset>>> retrievePtzPresets(final String clientId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Map<Integer, List<PtzPreset>>>() {
            @Override
            public Map<Integer, List<PtzPreset>> call() throws ApiErrorException {
                return client.retrievePtzPresets(clientId, ct);
            }
        }, ct);
    }

    public Task<Map<String, List<String>>> retrieveSpeakerRelations(final List<String> deviceIds, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> call() throws ApiErrorException {
                // Delegates to the client's retrieveRelatedSpeakers, whose name differs from this
                // method's, which matters when tracing callers.
                return client.retrieveRelatedSpeakers(deviceIds, ct);
            }
        }, ct);
    }

}

/*
 * Sends PTZ commands for one camera channel to the device's ptz.cgi endpoint and turns the replies
 * into maps or preset lists, using asynchronous Bolts tasks. Every public method follows the same
 * path: RequestBuilder builds the parameters, CgiClient sends them with the caller's cancellation
 * token, and an onSuccess continuation hands the raw reply to ResponseParser. onSuccess runs only
 * when the request succeeded, so request failures and cancellations pass straight through to the
 * returned task. An exception thrown by the parser faults that task instead of reaching the caller
 * directly. The only state is the CgiClient fixed at construction.
 */
package com.dortedex.lib.vapix3.ptz;

import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

public class PtzClient {

    /**
     * A relative path that CgiClient is given together with the device. Every request in this
     * class targets it.
     */
    private static final String PTZ_CGI_PATH = "axis-cgi/com/ptz.cgi";

    private final CgiClient cgiClient;

    public PtzClient() {
        this(new CgiClient());
    }

    /**
     * Lets tests supply their own CgiClient so that requests can be observed without a real
     * device.
     */
    @VisibleForTesting
    PtzClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<Map<String, String>> getInfoAsync(int channel, VapixDevice device,
                                                 CancellationToken cancellationToken) {
        Map<String, String> requestParameters = RequestBuilder.makeGetInfoParameters(channel);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, requestParameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        // The parser returns null when the reply holds no key-value pairs, so the
                        // task result can be null rather than an empty map.
                        return ResponseParser.parseGetInfoResponse(task.getResult());
                    }
                });
    }

    public Task<Map<String, String>> centerAsync(int channel, int x, int y,
                                                int imageWidth, int imageHeight,
                                                VapixDevice device, CancellationToken ct) {
        Map<String, String> requestParameters = RequestBuilder.makeCenterParameters(channel, x, y,
                imageWidth, imageHeight);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, requestParameters, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        // If the reply has no key-value pairs, the parser throws
                        // VapixPtzException, and Bolts records it as the task's error.
                        return ResponseParser.parseCenterResponse(task.getResult());
                    }
                });
    }

    public Task<Map<String, String>> zoomRelativeAsync(int channel, int zoom, VapixDevice device,
                                                       CancellationToken ct) {
        Map<String, String> requestParameters = RequestBuilder.makeRelativeZoomParameters(channel,
                zoom);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, requestParameters, ct)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        // Zoom replies go through the same position parser as center, so an empty
                        // reply faults the task in the same way.
                        return ResponseParser.parseZoomResponse(task.getResult());
                    }
                });
    }

    public Task<SparseArray<String>> getPresetsAsync(int channel, VapixDevice device,
                                                     CancellationToken ct) {
        Map<String, String> requestParameters = RequestBuilder.makeGetPresetsParameters(channel);

        // Fetched as raw bytes, which the preset parser decodes as ISO-8859-1. A line such as
        // "presetposno3=Gate" becomes preset 3 named "Gate", and any line that does not match is
        // logged and skipped.
        return cgiClient.getDataAsync(device, PTZ_CGI_PATH, requestParameters, ct)
                .onSuccess(new Continuation<byte[], SparseArray<String>>() {
                    @Override
                    public SparseArray<String> then(Task<byte[]> task) {
                        // The result is null rather than an empty array when no line matched.
                        return ResponseParser.parseGetPresetsResponse(task.getResult());
                    }
                });
    }

    public Task<Void> goToServerPresetAsync(int channel, int presetId,
                                            VapixDevice device,
                                            CancellationToken ct) {
        Map<String, String> requestParameters = RequestBuilder.makeGoToPresetsParameters(channel,
                presetId);

        // makeVoid discards the reply body, so nothing is parsed. The task still faults if the
        // request itself fails.
        return cgiClient.postAsync(device, PTZ_CGI_PATH, requestParameters, ct)
                .makeVoid();
    }
}

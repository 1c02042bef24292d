package com.dortedex.lib.vapix3.lightcontrol;

import android.support.annotation.NonNull;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

/**
 * A class that can be used to control VAPIX Light Control services on an AXIS camera.
 */

public class LightControlClient {

    // The cgi path where requests should be send.
    private static final String LIGHT_CONTROL_CGI_PATH = "axis-cgi/lightcontrol.cgi";

    /**
     * Can be supplied through the package-private constructor in place of the default CgiClient.
     */
    private final CgiClient cgiClient;

    public LightControlClient() {
        this(new CgiClient());
    }

    LightControlClient(@NonNull CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Get the current light level of a specific light
     *
     * @param vapixDevice    Device to get the light control level from.
     * @param lightID        ID of the light to get the level for
     * @param cancellationToken CancellationToken used to cancel the request
     * @return Task with the result
     */
    @NonNull
    public Task<Map<String, String>> getLightControlLevelAsync(@NonNull final VapixDevice vapixDevice,
                                                               final int lightID,
                                                               @NonNull CancellationToken cancellationToken) {

        Map<String, String> parameters = RequestBuilder.makeGetLightControlLevelParameters(lightID);

        // onSuccess with the token means a failed or cancelled post skips parsing, and the failure
        // or cancellation passes on to the returned task.
        return cgiClient.postAsync(vapixDevice, LIGHT_CONTROL_CGI_PATH, parameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task)  {
                        return ResponseParser.parseGetLightControlLevelResponse(task.getResult());
                    }
                }, cancellationToken);
    }

    /**
     * Set the light level of a specific light
     *
     * @param vapixDevice    Device to set the light control level on.
     * @param lightID        ID of the light to set the level for
     * @param lightLevel     Light level to set
     * @param cancellationToken CancellationToken used to cancel the request
     * @return Task with the result
     */
    @NonNull
    public Task<Void> setLightControlLevelAsync(@NonNull final VapixDevice vapixDevice,
                                                final int lightID, final int lightLevel,
                                                @NonNull CancellationToken cancellationToken) {

        // The int level widens to float in RequestBuilder, so a level of 50 is sent as "50.0".
        Map<String, String> parameters = RequestBuilder.makeSetLightControlLevelParameters(lightID, lightLevel);

        return cgiClient.postAsync(vapixDevice, LIGHT_CONTROL_CGI_PATH, parameters, cancellationToken)
                        .onSuccess(new Continuation<String, Void>() {
                            @Override
                            public Void then(Task<String> task) throws InvalidServerResponseVapixException {
                                String response = task.getResult();
                                // An empty body is the only success. Any text in the reply turns
                                // into a failed task carrying that text.
                                if (!response.isEmpty()) {
                                    throw new InvalidServerResponseVapixException("Response was not empty: " + task.getResult());
                                }
                                return null;
                            }
                        }, cancellationToken);
    }
}

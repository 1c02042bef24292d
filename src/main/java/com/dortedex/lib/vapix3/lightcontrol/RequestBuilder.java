/*
 * Builds the parameter maps that LightControlClient posts to lightcontrol.cgi: a read sends a
 * single "check" key holding the light ID, and a write sends "light" and "level".
 */
package com.dortedex.lib.vapix3.lightcontrol;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    private static final String PARAM_KEY_CHECK = "check";
    private static final String PARAM_KEY_LIGHT_ID = "light";
    private static final String PARAM_KEY_LEVEL = "level";

    @NonNull
    static Map<String, String> makeGetLightControlLevelParameters(int lightID) {
        return Collections.singletonMap(PARAM_KEY_CHECK, String.valueOf(lightID));
    }

    @NonNull
    static Map<String, String> makeSetLightControlLevelParameters(int lightID, float lightLevel) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_KEY_LIGHT_ID, String.valueOf(lightID));
        // The level is a float, so an int level of 50 passed in by the client is sent as "50.0".
        params.put(PARAM_KEY_LEVEL, String.valueOf(lightLevel));

        return params;
    }

}

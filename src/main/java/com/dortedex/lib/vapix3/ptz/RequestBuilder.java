/*
 * Builds a new parameter map for ptz.cgi for each PTZ action. Each map starts from one that holds
 * only the camera channel, and the action's keys are added after it. Center and relative zoom also
 * add the position query. Callers get a fresh, mutable map on every call.
 */
package com.dortedex.lib.vapix3.ptz;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of ptz.cgi. "camera" selects the video channel in every request.
 */
class RequestBuilder {

    private static final String PARAM_KEY_CAMERA = "camera";
    private static final String PARAM_KEY_INFO = "info";
    private static final String PARAM_KEY_CENTER = "center";
    private static final String PARAM_KEY_IMAGE_WIDTH = "imagewidth";
    private static final String PARAM_KEY_IMAGE_HEIGHT = "imageheight";
    private static final String PARAM_KEY_RELATIVE_ZOOM = "rzoom";
    private static final String PARAM_KEY_QUERY = "query";
    private static final String PARAM_KEY_GO_TO_SERVER_PRESET_NUMBER = "gotoserverpresetno";
    private static final String QUERY_POSITION = "position";
    private static final String QUERY_ALL_PRESET_POSITIONS = "presetposall";

    @NonNull
    static Map<String, String> makeGetInfoParameters(int channel) {
        Map<String, String> params = makeChannelParameters(channel);
        params.put(PARAM_KEY_INFO, "1");
        return params;
    }

    /**
     * Centers on the point (x, y) of an image of the given size. The position is queried along,
     * so the reply holds the pan/tilt/zoom key-values after the move.
     */
    @NonNull
    static Map<String, String> makeCenterParameters(int channel, int x, int y, int imageWidth,
                                                    int imageHeight) {
        Map<String, String> params = makeChannelParameters(channel);
        // x and y share one value, joined by a comma; x=320, y=240 gives center=320,240.
        params.put(PARAM_KEY_CENTER, x + "," + y);
        params.put(PARAM_KEY_IMAGE_WIDTH, String.valueOf(imageWidth));
        params.put(PARAM_KEY_IMAGE_HEIGHT, String.valueOf(imageHeight));
        params.put(PARAM_KEY_QUERY, QUERY_POSITION);
        return params;
    }

    @NonNull
    static Map<String, String> makeRelativeZoomParameters(int channel, int zoom) {
        Map<String, String> params = makeChannelParameters(channel);
        // The zoom is passed through unchanged, sign included, so -500 is sent as rzoom=-500.
        params.put(PARAM_KEY_RELATIVE_ZOOM, String.valueOf(zoom));
        // The same position query as center, so the reply to a zoom also carries the position
        // key-values.
        params.put(PARAM_KEY_QUERY, QUERY_POSITION);
        return params;
    }

    @NonNull
    static Map<String, String> makeGetPresetsParameters(int channel) {
        Map<String, String> params = makeChannelParameters(channel);
        // Uses a different query value from the position one that the move requests add.
        params.put(PARAM_KEY_QUERY, QUERY_ALL_PRESET_POSITIONS);
        return params;
    }

    @NonNull
    static Map<String, String> makeGoToPresetsParameters(int channel, int presetId) {
        Map<String, String> params = makeChannelParameters(channel);
        // The preset number is sent as decimal text, so 3 gives gotoserverpresetno=3; unlike
        // center and zoom, no query key is added.
        params.put(PARAM_KEY_GO_TO_SERVER_PRESET_NUMBER, String.valueOf(presetId));
        return params;
    }

    private static Map<String, String> makeChannelParameters(int channel) {
        // LinkedHashMap keeps insertion order, so camera stays the first entry and the other keys
        // follow in the order each method adds them.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(PARAM_KEY_CAMERA, String.valueOf(channel));
        return params;
    }
}

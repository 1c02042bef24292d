/*
 * Turns SnapshotOptions and a quad index into snapshot CGI parameters: resolution only when one is
 * set, camera only for a quad index above zero, and the four overlay flags every time.
 */
package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.data.Resolution;

import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    static Map<String, String> makeCgiParameters(SnapshotOptions options, int quadIndex) {

        Map<String, String> cgiParameters = new HashMap<String, String>();
        if(options.getResolution() != null) {
            cgiParameters.put("resolution", createParamValue(options.getResolution()));
        }
        // Index 0 sends no camera parameter at all; index 2 sends camera "3".
        if (quadIndex > 0) {
            // The "camera"-parameter is 1-based, so the quad-index is incremented by 1.
            cgiParameters.put("camera", Integer.toString(quadIndex + 1));
        }

        cgiParameters.put("clock", makeOverlayParameterValue(options.isClockShownInTextOverlay()));
        cgiParameters.put("date", makeOverlayParameterValue(options.isDateShownInTextOverlay()));
        cgiParameters.put("overlayimage", makeOverlayParameterValue(options.isImageShownInOverlay()));
        cgiParameters.put("text", makeOverlayParameterValue(options.isTextShownInTextOverlay()));

        return cgiParameters;
    }

    private static String createParamValue(Resolution resolution) {
        // A 640 by 480 resolution becomes "640x480".
        return resolution.getWidth() + "x" + resolution.getHeight();
    }

    private static String makeOverlayParameterValue(boolean value) {
        // Overlay flags are encoded as "1" for shown and "0" for hidden.
        return value ? "1" : "0";
    }
}

package com.dortedex.lib.streaming;

/**
 * Help class that helps initialize streaming settings.
 */
public class StreamingHelper {

    public static final long STREAM_START_TIME = 0;

    // Render timeout used when the frame rate is unknown, and the minimum timeout otherwise (in milliseconds).
    private static int DEFAULT_RENDER_TIMEOUT_MILLIS = 5000;

    public static final int DEFAULT_FRAME_RATE = 15;

    public static final int[] DEFAULT_RESOLUTION = {640, 400};

    /**
     * @param frameRate The expected frame rate of the stream.
     * @return The rendering timeout in milliseconds, never less than the default timeout.
     */
    public static int calculateRenderingTimeoutInMillis(int frameRate) {
        // Only zero is special-cased, which avoids dividing by zero.
        if (frameRate == 0) {
            return DEFAULT_RENDER_TIMEOUT_MILLIS;
        }

        // Time for 32 frames, rounded up to whole seconds, plus a small compensation.
        int timeout = (frameRate + 32 - 1) / frameRate * 1000 + 15 / frameRate;
        // Examples: 1 fps gives 32000 + 15 = 32015 ms, 4 fps gives 8000 + 3 = 8003 ms, and 15 fps
        // gives 3001 ms, which is raised to 5000.
        return timeout < DEFAULT_RENDER_TIMEOUT_MILLIS ? DEFAULT_RENDER_TIMEOUT_MILLIS : timeout;
    }

    /**
     * Replaces the device's secret and username:password in a url with dummies in order to be able to safely use this string for logging etc.
     *
     * @param stringWithSecrets A string possibly containing a device secret (embedded in an url) and username:password
     * @return stringWithSecrets, with the secrets replaced with dummies.
     */
    public static String hideCredentials(String stringWithSecrets) {
        // The user:password pattern is lazy and matches from "://" up to the first '@' after the
        // next ':'. The other two replace the parameter name as well as its value up to the next
        // '&', so neither name appears in the result.
        return stringWithSecrets

                // Replaces username:password
                .replaceAll(":\\/\\/.*?:.*?\\@", "://XXXX:XXX@")

                // Replaces Axis-Orig-Sw
                .replaceAll("Axis-Orig-Sw=[^&]*", "Y1=XXXX")

                // Replaces X_AXIS_DEVICE_SECRET
                .replaceAll("X_AXIS_DEVICE_SECRET=[^&]*", "Y2=XXXX");
    }
}

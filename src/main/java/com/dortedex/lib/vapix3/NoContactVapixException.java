package com.dortedex.lib.vapix3;

import java.io.IOException;

/**
 * The device could not be reached, or answered with an unexpected HTTP status.
 */
public class NoContactVapixException extends VapixException {

    public NoContactVapixException(int responseCode, String message) {
        super("HTTP error: " + responseCode + ", '" + message + "'");
    }

    public NoContactVapixException(IOException cause) {
        super(cause);
    }
}

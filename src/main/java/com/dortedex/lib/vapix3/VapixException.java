package com.dortedex.lib.vapix3;

/**
 * Base of the checked exceptions raised by requests to a VAPIX device.
 */
public class VapixException extends Exception {

    public VapixException(String message) {
        super(message);
    }

    public VapixException(Throwable cause) {
        super(cause);
    }
}

package com.dortedex.lib.vapix3;

/**
 * The device replied with something that could not be understood.
 */
public class InvalidServerResponseVapixException extends VapixException {

    public InvalidServerResponseVapixException(String message) {
        super(message);
    }

    public InvalidServerResponseVapixException(Exception cause) {
        super(cause);
    }
}

package com.dortedex.lib.vapix3;

/**
 * The device understood the request and refused it (HTTP 400 or an error reply).
 */
public class InvalidRequestVapixException extends VapixException {

    public InvalidRequestVapixException(String message) {
        super(message);
    }
}

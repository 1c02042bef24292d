package com.dortedex.lib.vapix3;

/**
 * The device answered 404: the CGI does not exist on it.
 */
public class NotFoundVapixException extends VapixException {

    public NotFoundVapixException(String message) {
        super(message);
    }
}

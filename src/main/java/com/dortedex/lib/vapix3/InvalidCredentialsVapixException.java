package com.dortedex.lib.vapix3;

/**
 * The device answered 401: the user name or password was not accepted.
 */
public class InvalidCredentialsVapixException extends VapixException {

    public InvalidCredentialsVapixException(String message) {
        super(message);
    }
}

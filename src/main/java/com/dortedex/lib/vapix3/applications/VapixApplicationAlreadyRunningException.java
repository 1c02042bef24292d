package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

/**
 * The device refused to start an application that is already running.
 */
public class VapixApplicationAlreadyRunningException extends InvalidRequestVapixException {

    public VapixApplicationAlreadyRunningException(String message) {
        super(message);
    }
}

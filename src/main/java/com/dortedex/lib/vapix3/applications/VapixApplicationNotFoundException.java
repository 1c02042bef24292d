package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

/**
 * The device reported that the named application is not installed.
 */
public class VapixApplicationNotFoundException extends InvalidRequestVapixException {

    public VapixApplicationNotFoundException(String message) {
        super(message);
    }
}

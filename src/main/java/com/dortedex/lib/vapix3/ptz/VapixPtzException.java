package com.dortedex.lib.vapix3.ptz;

import com.dortedex.lib.vapix3.VapixException;

/**
 * A PTZ reply that did not hold the expected position data.
 */
public class VapixPtzException extends VapixException {

    public VapixPtzException(String message) {
        super(message);
    }
}

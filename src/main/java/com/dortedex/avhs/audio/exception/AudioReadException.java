/*
 * Subtype of AudioException for read failures, so callers can catch these apart from other audio
 * errors; the constructors only forward to the parent.
 */
package com.dortedex.avhs.audio.exception;

public class AudioReadException extends AudioException {

    public AudioReadException(String message) {
        super(message);
    }

    public AudioReadException(String message, Throwable cause) {
        super(message, cause);
    }

    public AudioReadException(Throwable cause) {
        super(cause);
    }

}

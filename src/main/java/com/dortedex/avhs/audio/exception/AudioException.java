/*
 * Checked exception for audio pipe failures; its constructors only pass the message, the cause or
 * both to Exception.
 */
package com.dortedex.avhs.audio.exception;

public class AudioException extends Exception {

    public AudioException(String message) {
        super(message);
    }

    public AudioException(String message, Throwable cause) {
        super(message, cause);
    }

    public AudioException(Throwable cause) {
        super(cause);
    }

}

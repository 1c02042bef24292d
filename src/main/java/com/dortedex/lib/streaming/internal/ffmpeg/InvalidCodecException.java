package com.dortedex.lib.streaming.internal.ffmpeg;

/**
 * The stream's video codec is one that no decoder is set up for.
 */
public class InvalidCodecException extends Exception {

    public InvalidCodecException(String message) {
        super(message);
    }
}

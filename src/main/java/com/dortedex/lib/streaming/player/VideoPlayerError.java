package com.dortedex.lib.streaming.player;

/**
 * Errors that {@link VideoPlayer} reports to its error listeners.
 */
public enum VideoPlayerError {
    /**
     * The stream could not be opened or its media could not be decoded.
     */
    UNSUPPORTED_MEDIA,
    /**
     * Setting up the stream took too long.
     */
    STREAM_SETUP_TIMEOUT,
    /**
     * No frame was rendered in time.
     */
    RENDER_TIMEOUT,
    /**
     * The native client could not open the stream.
     */
    FFMPEG_STREAM_OPEN,
    /**
     * Reading the stream failed or stalled.
     */
    STREAM_READ
}

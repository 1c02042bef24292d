package com.dortedex.lib.streaming.player;

/**
 * Warnings that {@link VideoPlayer} reports to its warning listeners.
 */
public enum VideoPlayerWarning {
    /**
     * Frames came before the first I-frame and were dropped.
     */
    FIRST_I_FRAME_LOST
}

package com.dortedex.lib.streaming.internal;

/**
 * Told by a VideoController of its state changes on the main thread. Only the state change must be
 * handled; errors, warnings and the start of rendering are ignored unless overridden.
 */
public interface OnStateChangedListener {

    void onStateChanged(VideoState state);

    default void onError(VideoController.Error error) {
    }

    default void onWarning(VideoController.Warning warning) {
    }

    default void onRenderingStarted() {
    }
}

package com.dortedex.lib.streaming.player;

/**
 * Possible states that {@link VideoPlayer} can enter. Register as an observer using {@link VideoPlayer#addStateChangedListener(VideoPlayer.StateChangedListener)}
 * to be notified when state changes.
 */
public enum VideoPlayerState {
    /**
     * The player is preparing the stream, or the stream is playing but rendering has not
     * started yet.
     */
    STARTING,
    /**
     * The player is playing and rendering is going on.
     */
    PLAYING,
    /**
     * The player is stopping the stream. After the player has stopped the state changes
     * from {@link VideoPlayerState#STOPPING} to {@link VideoPlayerState#STOPPED}.
     */
    STOPPING,
    /**
     * The player is stopped. This state is reached after the player has stopped the stream.
     */
    STOPPED
}

package com.dortedex.avhs.video.player;

import com.dortedex.lib.streaming.StreamRequest;

/**
 * How VideoPlayerController sets up one stream: live or playback.
 */
interface StreamSetupStrategy {

    /**
     * False when there is nothing to play, e.g. no event or no live profile.
     */
    boolean initialConditionsMet();

    /**
     * Fetches new streaming info; the controller starts again once it has arrived.
     */
    void fallbackForInvalidStreamingInfo();

    /**
     * Builds the request from the current, valid streaming info.
     */
    StreamRequest buildStreamRequest();
}

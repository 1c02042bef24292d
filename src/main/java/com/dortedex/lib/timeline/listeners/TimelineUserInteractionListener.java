/*
 * Declares three callbacks; only the click callback carries data, as two long values.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimelineUserInteractionListener {
    void onTimelineClick(long clickPosition, long previousAnchorOffset);
    void onTimelineStopped();
    void onUserInteractionStarted();
}

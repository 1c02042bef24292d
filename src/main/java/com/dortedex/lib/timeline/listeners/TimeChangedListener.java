package com.dortedex.lib.timeline.listeners;

/**
 * Told when the center time of the timeline moves, and when it reaches the end of the timeline.
 */
public interface TimeChangedListener {
	void onTimeChanged(long timeMillis);
	void onEndTimeReached();
}

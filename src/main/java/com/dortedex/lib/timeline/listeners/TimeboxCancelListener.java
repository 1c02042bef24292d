package com.dortedex.lib.timeline.listeners;

/**
 * Told when a timebox is cancelled, so that a running fetch for it can stop.
 */
public interface TimeboxCancelListener {
	void onTimeboxCancel();
}

package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.TimeboxStatus;

/**
 * Told when the status of the timebox under the center time changes.
 */
public interface CurrentTimeboxStatusChangedListener {
	void onCurrentTimeboxStatusChanged(TimeboxStatus status);
}

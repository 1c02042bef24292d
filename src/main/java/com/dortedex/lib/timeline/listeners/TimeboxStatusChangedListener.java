package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.content.UiTimebox;

/**
 * Told when a timebox changes status (loading, done, error).
 */
public interface TimeboxStatusChangedListener {
	void onTimeboxStatusChanged(UiTimebox uiTimebox);
}

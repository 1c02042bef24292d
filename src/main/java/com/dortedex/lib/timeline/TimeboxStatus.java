package com.dortedex.lib.timeline;

/**
 * Load status of a timebox. UNKNOWN is reported when no timebox covers the asked time.
 */
public enum TimeboxStatus {
	INIT, LOADING, DONE, ERROR, UNKNOWN
}

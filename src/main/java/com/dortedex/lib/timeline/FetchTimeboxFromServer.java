package com.dortedex.lib.timeline;

/**
 * Fetches the events of one timebox from a server. An implementation stores the timebox and its events
 * (TimeboxDb, EventDb), hands the events to the timebox with setEvents and then runs
 * {@code new FetchTimeboxTask(this, timebox, true)}, or calls timebox.error() on failure. execute is called
 * on a background thread.
 */
public interface FetchTimeboxFromServer {
	void execute(Timebox timebox);
	String getSerialNumber();
	int getVideoSource();
}

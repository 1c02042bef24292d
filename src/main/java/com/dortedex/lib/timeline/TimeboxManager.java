package com.dortedex.lib.timeline;

import android.os.AsyncTask;

import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the timeboxes of a timeline: one per four-hour window the timeline has shown, each loaded through
 * a FetchTimeboxTask. Status changes of every timebox go to the listener (the TimelineView).
 */
public class TimeboxManager {

	private final TimeboxStatusChangedListener statusChangedListener;

	/** Copy-on-write, so onDraw can iterate while a timebox is added. */
	private final List<UiTimebox> timeboxes = new CopyOnWriteArrayList<UiTimebox>();

	private FetchTimeboxFromServer fetchTimeboxFromServer;

	public TimeboxManager(TimeboxStatusChangedListener statusChangedListener) {
		this.statusChangedListener = statusChangedListener;
	}

	public List<UiTimebox> getTimeboxes() {
		return timeboxes;
	}

	/**
	 * @return The timebox covering the time (start inclusive, end exclusive), or null.
	 */
	public UiTimebox getTimebox(long timeMillis) {
		for (UiTimebox uiTimebox : timeboxes) {
			if (uiTimebox.start <= timeMillis && timeMillis < uiTimebox.end) {
				return uiTimebox;
			}
		}
		return null;
	}

	/**
	 * True if the timebox is the one of this manager covering the time; a timebox already dropped is not.
	 */
	public boolean isTimeboxOverlapping(UiTimebox uiTimebox, long timeMillis) {
		return getTimebox(timeMillis) == uiTimebox;
	}

	/**
	 * Cancels every timebox (a running fetch stops) and empties the list.
	 */
	public void clearTimeboxes() {
		for (UiTimebox uiTimebox : timeboxes) {
			uiTimebox.cancel();
		}
		timeboxes.clear();
	}

	public void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxFromServer) {
		this.fetchTimeboxFromServer = fetchTimeboxFromServer;
	}

	/**
	 * Adds and loads a timebox for every four-hour window overlapping the visible part of the timeline
	 * that has none yet. shouldClearList drops all timeboxes first; forceUpdate loads again the windows that
	 * already have one.
	 */
	public void updateUiTimeboxes(TimeDefinition timeDefinition, float millisPerPixel, boolean shouldClearList,
			boolean forceUpdate) {
		if (shouldClearList) {
			clearTimeboxes();
		}

		for (long start : TimelineUtil.findTimeboxStartTimeKeys(timeDefinition.getVisibleBoundStartMillis(),
				timeDefinition.getVisibleBoundEndMillis(), timeDefinition.getEndTimeBoundaryMillis())) {
			UiTimebox existing = getTimebox(start);
			if (existing != null) {
				if (!forceUpdate) {
					continue;
				}
				existing.cancel();
				timeboxes.remove(existing);
			}

			Timebox timebox = new Timebox(start, start + TimelineUtil.TIMEBOX_WIDTH_MILLIS);
			timebox.setTimeboxStatusChangedListener(statusChangedListener);
			timeboxes.add(timebox);
			// The pool lets the timeboxes load side by side; a server fetch may block its thread.
			new FetchTimeboxTask(fetchTimeboxFromServer, timebox, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}

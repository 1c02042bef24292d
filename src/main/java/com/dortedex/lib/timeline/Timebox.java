package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.List;

/**
 * A timebox the TimeboxManager loads: one four-hour window of the timeline (TimelineUtil.TIMEBOX_WIDTH_MILLIS,
 * aligned like TimelineUtil's windows) whose events come from the database or from the server.
 */
public class Timebox extends UiTimebox {

	public Timebox(long start, long end) {
		super(start, end);
	}

	/**
	 * A timebox that ends after now still gets recordings, so what is stored for it is incomplete and is
	 * fetched again from the server next time.
	 */
	public boolean isPartial() {
		return end > System.currentTimeMillis();
	}

	/**
	 * Replaces the events with the given ones. A new list is built and then swapped in, so a draw never
	 * iterates a list that is being filled. done() sorts them.
	 */
	public synchronized void setEvents(List<EventDb> events) {
		List<UiEvent> newUiEvents = new ArrayList<UiEvent>();
		for (EventDb event : events) {
			newUiEvents.add(event.toUiEvent());
		}
		uiEvents = newUiEvents;
	}
}

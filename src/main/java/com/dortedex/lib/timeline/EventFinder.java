/*
 * Finds the event to play, a playlist, or the events to export for one serial number and video
 * source. Each lookup runs in an AsyncTask, and its result goes to an EventFinderListener from
 * onPostExecute on the main thread. The playback lookup first tries a narrow window around the
 * given time. If nothing matches, it asks TimelineUtil for the first event starting between that
 * time and the timebox end, and retries a narrow window there. Export chains that lookup from each
 * found event's end and merges repeats by id. The injected comparator picks the winner among
 * candidates inside a window.
 */
package com.dortedex.lib.timeline;

import android.os.AsyncTask;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EventFinder {

	/**
	 * Empty, so passing it as the filter makes findPlaylistFilteredAsync return the playlist
	 * unfiltered.
	 */
	static final Set<UiEventType> NO_FILTER = new HashSet<UiEventType>();

	private String serialNumber;
	private int videoSourceId;
	private Comparator<EventDb> comparator;

	EventFinder(String serialNumber, int videoSourceId, Comparator<EventDb> comparator) {
		this.serialNumber = serialNumber;
		this.videoSourceId = videoSourceId;
		this.comparator = comparator;
	}

	void findNextEventToPlayAsync(
			final long time,
			final long tbEndTime,
			final long margin,
			final boolean wasPlaying,
			final EventFinderListener listener) {

		new AsyncTask<Void, Void, EventDb>() {

			@Override
			protected EventDb doInBackground(Void... params) {
				return findNextEventToPlay(time, tbEndTime, margin, wasPlaying);
			}

			protected void onPostExecute(EventDb eventDb) {
				listener.onEventToPlayFound(eventDb);
			};

		}.execute();
	}

	void findPlaylistFilteredAsync(
			final long startTime,
			final long endTime,
			final boolean currentlyPlaying,
			final Set<UiEventType> filter,
			final EventFinderListener listener) {

		new AsyncTask<Void, Void, List<EventDb>>() {

			@Override
			protected List<EventDb> doInBackground(Void... params) {
				List<EventDb> playlist = TimelineUtil.getNextEventsInSpan(
						startTime,
						endTime,
						currentlyPlaying,
						serialNumber,
						videoSourceId,
						comparator);

				// The filter lists types to exclude, not types to keep.
				if(!filter.isEmpty()) {
					playlist = filterEvents(playlist, filter);
				}
				return playlist;
			}

			protected void onPostExecute(List<EventDb> playlist) {
				listener.onPlaylistFound(playlist);
			};

		}.execute();
	}

	void findExportEventsAsync(
			final long startTime,
			final long endTime,
			final long marginMilis,
			final EventFinderListener listener) {
		new AsyncTask<Void, Void, List<EventDb>>() {

			@Override
			protected List<EventDb> doInBackground(Void... params) {
				return findExportEvents(startTime, endTime, marginMilis);
			}

			protected void onPostExecute(List<EventDb> events) {
				listener.onEventsToExportFound(events);
			};

		}.execute();
	}

	private EventDb findNextEventToPlay(final long time, final long tbEndTime,
			final long margin, final boolean wasPlaying) {

		AxisLog.v("Find next event to play.");

		long fromTime;
		long toTime;

		// When playing, the window starts just after time so the current event is not picked
		// again; time 10000 with margin 2000 searches 10001 to 12001, while when stopped it is
		// centred at 8000 to 12000.
		if (wasPlaying) {
			fromTime = time + 1;
			toTime = fromTime + margin;
		} else {
			fromTime = time - margin;
			toTime = time + margin;
		}

		EventDb found = selectEventInNarrowSpan(fromTime, toTime);

		if(found == null) {
			found = findNextEventInSpan(time, tbEndTime, margin, wasPlaying);
		}
		return found;

	}

	/**
	 * Walks forward from startTime, each step searching from the last end reached. An id seen
	 * before widens the stored EventDb in place instead of adding a second entry, and the
	 * LinkedHashMap keeps first-seen order.
	 */
	private List<EventDb> findExportEvents(long startTime, long endTime, long margin) {

		Map<String, EventDb> eventsMap = new LinkedHashMap<String, EventDb>();

		long time = startTime;
		while(time < endTime) {
			EventDb nextEvent = findNextEventToPlay(time, endTime, margin, true);
			if(nextEvent == null) {
				break;
			}

			EventDb stored = eventsMap.get(nextEvent.getId());
			if(stored == null) {
				eventsMap.put(nextEvent.getId(), nextEvent);
				time = nextEvent.getEndTimeMillis();
			} else {
				// The larger end and smaller start make the stored event span the union of both
				// sightings.
				long earliestEnd = Math.max(stored.getEndTimeMillis(), nextEvent.getEndTimeMillis());
				long latestStart = Math.min(stored.getStartTimeMillis(), nextEvent.getStartTimeMillis());

				stored.setEndTimeMillis(earliestEnd);
				stored.setStartTimeMillis(latestStart);
				time = stored.getEndTimeMillis();
			}
		}

		return new ArrayList<EventDb>(eventsMap.values());
	}


	private EventDb findNextEventInSpan(long startTime, long endTime, long margin, boolean wasPlaying) {
		AxisLog.v("Searching for next event.");

		// The span search only supplies an anchor start; the narrow reselection around it uses the
		// comparator, so the returned event can differ from this one or be null.
		EventDb firstInSpan = TimelineUtil.findFirstEventWithStartTimeInSpan(startTime, endTime, serialNumber, videoSourceId);
		if (firstInSpan != null) {
			long fromTime;
			long toTime;

			if (wasPlaying) {
				fromTime = firstInSpan.getStartTimeMillis();
				toTime = fromTime + margin;
			} else {
				fromTime = firstInSpan.getStartTimeMillis() - margin;
				toTime = firstInSpan.getStartTimeMillis() + margin;
			}

			firstInSpan = selectEventInNarrowSpan(fromTime, toTime);
		}

		return firstInSpan;
	}

	private EventDb selectEventInNarrowSpan(long fromTime, long toTime) {
		return TimelineUtil.getBestEventMatchInSpan(
					fromTime,
					toTime,
					serialNumber,
					videoSourceId,
					comparator);
	}

	/**
	 * Keeps, in their original order, only the events whose type is absent from filter.
	 */
	private List<EventDb> filterEvents(List<EventDb> playlist, Set<UiEventType> filter) {
		List<EventDb> filteredList = new ArrayList<EventDb>();
		for (EventDb event : playlist) {
			if(!filter.contains(event.getUiEventType())) {
				filteredList.add(event);
			}
		}
		return filteredList;
	}

	/**
	 * Each async finder reports through exactly one of these callbacks, from onPostExecute.
	 */
	interface EventFinderListener {
		void onEventToPlayFound(EventDb eventDb);
		void onPlaylistFound(List<EventDb> playList);
		void onEventsToExportFound(List<EventDb> events);
	}

}

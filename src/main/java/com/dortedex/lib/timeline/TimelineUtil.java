package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * This class holds general methods for timebox and event related requests.
 */
public class TimelineUtil {
	private static final String FORMAT_3339_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String FORMAT_3339 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** The preferred length in hours of a {@link TimeboxDb}. */
	private static final int TIMEBOX_WIDTH_HOURS = 4;
	/** The preferred length in milliseconds of a {@link TimeboxDb}. */
	public static final int TIMEBOX_WIDTH_MILLIS = TIMEBOX_WIDTH_HOURS * 60 * 60 * 1000;

	/**
	 * Parse a date from server in RFC3339 format. String is also recognized when the time stamp includes milliseconds,
	 * however the milliseconds are never used. Returns current date if unable to parse date.
	 * 
	 * @param dateString The date to parse
	 * @return The parsed date
	 */
	public static Date parse3339Date(String dateString) {
		// This is the value returned when both formats fail to parse.
		Date parsedDate = new Date();

		// A new SimpleDateFormat is built on each call, because instances are not thread-safe.
		try {
			/* Will throw exception if there are milliseconds in the string.
			 * The Z character is used to display the offset relative to UTC time
			 * zone. UTC time zone, or Universal Time Coordinated, has no offset.
			 */
			final SimpleDateFormat sdf3339 = new SimpleDateFormat(FORMAT_3339, Locale.US);
			sdf3339.setTimeZone(new SimpleTimeZone(0, "UTC"));
			parsedDate = sdf3339.parse(dateString);

		} catch (ParseException parseException) {
			// Strip time stamp of milliseconds.
			dateString = dateString.substring(0, dateString.length() - 4) + "000Z";
			final SimpleDateFormat sdf3339Millis = new SimpleDateFormat(FORMAT_3339_WITH_MILLIS, Locale.US);
			sdf3339Millis.setTimeZone(new SimpleTimeZone(0, "UTC"));
			try {
				parsedDate = sdf3339Millis.parse(dateString);
			} catch (ParseException parseException2) {
				// Failed to parse both without and with milliseconds, the current date is returned.
				AxisLog.e("Unable to parse date: " + dateString);
			}
		}

		return parsedDate;
	}

	/**
	 * Searches for first {@link EventDb} with startTimeMillis matching given criteria's and returns it if found.
	 * If nothing is found within interval, null is returned.
	 * 
	 * @param startTimeMillis The start time, search interval will start from this time
	 * @param endTimeMillis The end time
	 * @param serialNumber, The camera's serial number
	 * @param videoSource The video source of the camera
	 * 
	 * @return first matching EventDb, otherwise null if nothing is found
	 */
	public static EventDb findFirstEventWithStartTimeInSpan(long startTimeMillis, long endTimeMillis, String serialNumber,
			int videoSource) {
		// Each aligned 4-hour start is passed to TimeboxDb.get as an instant, which finds the box
		// containing it.
		List<Long> timeboxStartTimeKeys = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		for (Long timeboxStartTime : timeboxStartTimeKeys) {
			TimeboxDb timeboxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);
			// The first window without a stored timebox ends the search, even if later windows
			// have one.
			if (timeboxDb == null) {
				return null;
			}
			// Get the first EventDb matching given timestamp.
			EventDb eventDb = EventDb.getFirst(timeboxDb, startTimeMillis);
			// Events that start after endTimeMillis are rejected, so the result starts inside the
			// span.
			if (eventDb != null && eventDb.getStartTimeMillis() <= endTimeMillis) {
				return eventDb;
			}
		}
		return null;
	}

	/**
	 * Finds all Timeboxes intercepting the given interval and returns a set containing the Timebox start time. Returns
	 * a set in ascending order, the smallest is first and the biggest is last.
	 * 
	 * @param startTimeMillis The start time, search interval will start from this time
	 * @param endTimeMillis The end time
	 * @param currentTimeMillis The current time.
	 * 
	 * @return set containing all start times of the timeboxes intercepting the given interval
	 */
	public static Set<Long> findTimeboxStartTimeKeys(long startTimeMillis, long endTimeMillis, long currentTimeMillis) {
		// currentTimeMillis caps the windows: with now at 09:00, windows starting at 12:00 or
		// later are left out.
		List<Long> timeboxStartTimes = findTimeboxStartTimes(startTimeMillis, endTimeMillis, currentTimeMillis);
		// TreeSet gives ascending order and drops duplicates.
		return new TreeSet<Long>(timeboxStartTimes);
	}

	/**
	 * Searches for all {@link EventDb} within give interval and specs, and returns the first one in the order of the
	 * given comparator. If nothing is found in interval, null is returned.
	 * 
	 * @param startTimeMillis The start time, search interval will start from this time
	 * @param endTimeMillis The end time
	 * @param serialNumber The camera's serial number
	 * @param videoSource The video source of the camera
	 * @param comparator The comparator that compares EventDb objects according to the wanted order
	 * 
	 * @return the first EventDb in the comparator's order, null if nothing is found in interval
	 */
	public static EventDb getBestEventMatchInSpan(long startTimeMillis, long endTimeMillis, String serialNumber,
			int videoSource, Comparator<EventDb> comparator) {

		List<Long> timeboxStartTimeKeys = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		List<EventDb> allEvents = new ArrayList<EventDb>();
		for (Long timeboxStartTime : timeboxStartTimeKeys) {
			TimeboxDb timeboxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);

			if (timeboxDb != null) {
				List<EventDb> EventsInInterval = EventDb.getAllInInterval(startTimeMillis, endTimeMillis, timeboxDb);
				if (EventsInInterval != null) {
					// Adding all events that match to list.
					allEvents.addAll(EventsInInterval);
				}
			}
		}

		// Events within given specs not found in the given interval.
		if (allEvents.isEmpty()) {
			return null;
		}

		// Only the first element in the comparator's order is used.
		Collections.sort(allEvents, comparator);
		return allEvents.get(0);
	}

	/**
	 * Searches for all {@link EventDb} within give interval and specs, and returns them in a sorted list according to
	 * the given comparator.
	 * 
	 * @param startTimeMillis The start time, search interval will start from this time
	 * @param endTimeMillis The end time
	 * @param onlyStartingAfter True to keep only events that start after the start time, false to keep all events
	 * 		  found in the interval.
	 * @param serialNumber The camera's serial number
	 * @param videoSource The camera's video source
	 * @param comparator The comparator that compares EventDb objects according to the wanted order
	 * 
	 * @return
	 * 		List containing all EventDb objects found in the given interval sorted by the comparator.
	 * 		The list may be empty if nothing is found in interval.
	 */
	public static List<EventDb> getNextEventsInSpan(long startTimeMillis, long endTimeMillis, boolean onlyStartingAfter,
			String serialNumber, int videoSource, Comparator<EventDb> comparator) {

		List<Long> timeboxStartTimeKeys = findTimeboxStartTimes(startTimeMillis, endTimeMillis);
		List<EventDb> allEvents = new ArrayList<EventDb>();

		for (Long timeboxStartTime : timeboxStartTimeKeys) {
			TimeboxDb timeboxDb = TimeboxDb.get(timeboxStartTime, serialNumber, videoSource);

			if (timeboxDb != null) {
				List<EventDb> eventsInInterval = EventDb.getAllInInterval(startTimeMillis, endTimeMillis, timeboxDb);
				if (eventsInInterval != null) {
					// Add all events matching to events list.
					for (EventDb eventDb : eventsInInterval) {
						// The comparison is strict: an event starting exactly at startTimeMillis
						// is dropped when onlyStartingAfter is true.
						if (!onlyStartingAfter || startTimeMillis < eventDb.getStartTimeMillis()) {
							allEvents.add(eventDb);
						}
					}
				}
			}
		}

		// Events within spec not found in the given interval.
		if (allEvents.isEmpty()) {
			return allEvents;
		}

		Collections.sort(allEvents, comparator);
		return allEvents;
	}

	/**
	 * Finds beginnings of the four hour timebox intervals overlapping the given span.
	 */
	private static List<Long> findTimeboxStartTimes(long startTime, long endTime) {
		// With the boundary equal to endTime, only the end time limits the windows.
		return findTimeboxStartTimes(startTime, endTime, endTime);
	}
	
	/**
	 * Finds beginnings of the four hour timebox intervals overlapping the given span.
	 * 
	 * @param startTime The search intervals start.
	 * @param endTime The search intervals end.
	 * @param boundary The maximum allowed time for looking for timeboxes.
	 */
	private static List<Long> findTimeboxStartTimes(long startTime, long endTime, long boundary) {
		// Windows are aligned to 4-hour UTC blocks and are half-open at the end. From 05:30 to
		// 13:00 this gives 04:00, 08:00 and 12:00; an end of exactly 12:00 gives only 04:00 and
		// 08:00. The list is empty when the end is at or before the aligned start.
		List<Long> startTimes = new ArrayList<Long>();

		// Start from the beginning of the interval containing the start time.
		for (long offset = findTimeboxStart(startTime); offset < endTime && offset < boundary; offset = 
				offset + TIMEBOX_WIDTH_MILLIS) {
			startTimes.add(offset);
		}

		return startTimes;
	}
	
	/**
	 * Returns the start of the four hour timebox interval (in UTC) containing the given point in time.
	 */
	private static long findTimeboxStart(long startTime) {
		// Round down to the start of the four hour interval
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(startTime);
		// Integer division rounds the hour down to a multiple of 4, so 13 becomes 12. Using the
		// UTC calendar keeps the windows the same whatever the device time zone.
		cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) / TIMEBOX_WIDTH_HOURS) * TIMEBOX_WIDTH_HOURS);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}
}

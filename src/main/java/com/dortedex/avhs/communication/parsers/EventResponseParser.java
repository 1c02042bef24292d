/*
 * Converts an events response into EventDb records for a requested time window. parseEvents reads
 * each item, turns microsecond timestamps into milliseconds with toMillis and the resolution
 * string into a Point, drops items rejected by isEventOk and isEventCorrupt, then clamps the kept
 * span to the window before building the record.
 */
package com.dortedex.avhs.communication.parsers;

import android.graphics.Point;

import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventResponseParser {
	private static final String JSON_RETRIEVE_EVENTS_RESPONSE_KEY = "events";
	private static final String JSON_ITEMS_KEY = "items";
	private static final String JSON_START_TIME_KEY = "starttime";
	private static final String JSON_END_TIME_KEY = "endtime";
	private static final String JSON_ONGOING_KEY = "ongoing";
	private static final String JSON_ID_KEY = "id";
	private static final String JSON_RESOLUTION_KEY = "resolution";
	private static final String JSON_CODEC_KEY = "codec";
	private static final String JSON_VIDEO_KEY = "video";
	private static final String JSON_H264_VALUE = "h264";
	private static final String JSON_FRAME_RATE_KEY = "framerate";
	private static final String JSON_TYPE_KEY = "type";

	private EventResponseParser() {

	}

	public static List<EventDb> parseEvents(final JSONObject json, final long rangeStart, final long rangeEnd,
											final TimeboxDb db) throws JSONException {
		// Sampled once per call from the local clock, so every ongoing event in one response ends
		// at the same instant.
		final long serverTime = System.currentTimeMillis();
		final List<EventDb> events = new ArrayList<>();
		final JSONObject eventsJsonObject = json.optJSONObject(JSON_RETRIEVE_EVENTS_RESPONSE_KEY);
		if (eventsJsonObject != null) {
			final JSONObject eventList = eventsJsonObject.optJSONObject(JSON_ITEMS_KEY);
			if (eventList != null) {
				final Iterator<String> keys = eventList.keys();
				while (keys.hasNext()) {
					final JSONObject eventJson = eventList.getJSONObject(keys.next());
					// All fields are read before filtering, so a missing key in any item, even one
					// later rejected, aborts the whole parse.
					final long startTime = toMillis(eventJson.getString(JSON_START_TIME_KEY));
					final long endTime = toMillis(eventJson.getString(JSON_END_TIME_KEY));
					final boolean ongoing = eventJson.getBoolean(JSON_ONGOING_KEY);
					final String id = eventJson.getString(JSON_ID_KEY);
					final Point resolution = parseResolution(eventJson.getString(JSON_RESOLUTION_KEY));
					final String codec = eventJson.getJSONObject(JSON_CODEC_KEY).getString(JSON_VIDEO_KEY);

					if (isEventOk(id, codec, startTime, endTime, rangeStart, rangeEnd, ongoing)) {
						final long start;
						final long end;

						// With range 1000–2000, a finished event 500–1500 becomes 1000–1500 and an
						// ongoing one becomes 1000 to min(now, 2000).
						if (startTime < rangeStart) {
							start = rangeStart;
						} else {
							start = startTime;
						}

						if (ongoing) {
							if (serverTime < rangeEnd) {
								end = serverTime;
							} else {
								end = rangeEnd;
							}
						} else if (endTime < rangeEnd) {
							end = endTime;
						} else {
							end = rangeEnd;
						}

						// The unclamped start and end (now when ongoing) go in beside the clamped
						// pair; a non-numeric frame rate throws NumberFormatException, not
						// JSONException.
						final EventDb event = new EventDb(id, startTime, ongoing ? serverTime : endTime,
								start, end,
								EventUtil.parseUiEventType(eventJson.getString(JSON_TYPE_KEY)),
								db, resolution.x, resolution.y,
								Integer.parseInt(eventJson.getString(JSON_FRAME_RATE_KEY)));
						events.add(event);
					}
				}
			}
		}

		return events;
	}

	private static boolean isEventOk(final String id, final String codec, final long startTime,
									 final long endTime, final long rangeStart, final long rangeEnd,
									 final boolean ongoing) {
		// The codec must equal "h264" exactly and the id must map to a known storage type; the
		// corruption check and its log run only when both pass.
		return JSON_H264_VALUE.equals(codec) &&
				EventUtil.parseStorageType(id) != StorageType.UNKNOWN &&
				!isEventCorrupt(startTime, endTime, rangeStart, rangeEnd, ongoing);
	}

	private static boolean isEventCorrupt(final long startTime, final long endTime, final long rangeStart,
										  final long rangeEnd, final boolean ongoing) {
		// Rejects finished events with no positive length or ending at or before the window start,
		// any event starting at or after the window end and ending after it, and ongoing events
		// whose start and end differ.
		if ((startTime >= endTime && !ongoing)
				|| (startTime < rangeStart && endTime <= rangeStart && !ongoing)
				|| (startTime >= rangeEnd && endTime > rangeEnd)
				|| (startTime != endTime && ongoing)) {
			AxisLog.w("Corrupt event! Start: " + DateUtils.millisToString(startTime) +
					" End: " + DateUtils.millisToString(endTime) + " Ongoing: " + ongoing);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * "1920x1080" gives (1920, 1080); parts past the second are ignored, and "1920x" or
	 * non-numeric parts throw JSONException.
	 */
	private static Point parseResolution(final String string) throws JSONException {
		final String[] split = string.split("x");
		if (split.length < 2) {
			throw new JSONException("Invalid resolution: " + string);
		}
		try {
			return new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
		} catch (NumberFormatException e) {
			throw new JSONException("Invalid resolution: " + string);
		}
	}

	// Times arrive in microseconds.
	private static long toMillis(final String string) throws JSONException {
		try {
			// Rounds to the nearest millisecond: "1500" gives 2, "1499" gives 1.
			return Math.round(Long.parseLong(string) / 1000.0);
		} catch (NumberFormatException e) {
			throw new JSONException("Invalid time: " + string);
		}

	}
}

/*
 * Models one recorded event row tied to a timebox and moves it to and from the event table through
 * the Android ContentResolver. The static query methods build a selection on timebox_id and the
 * time columns. They then hand the Cursor to getEvents, which turns each row into an EventDb and
 * closes the cursor. The instance save writes one row with insert, and the static save writes a
 * list with bulkInsert; both go through toContentValues, so its column names must match those
 * getEvents reads. Every database call runs under one shared static lock and needs
 * ContextInfo.setContext to have been called first.
 */
package com.dortedex.lib.timeline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDb implements Comparable<EventDb>{

	/**
	 * Half-width of the window around the timebox start inside which isStartTimeTruncated treats
	 * the event start as cut off by the timebox.
	 */
	private static final int TRUNKATE_MARGIN_MILLIS = 3000;
	/**
	 * Shared by all instances and static methods, so queries and inserts on the event table run
	 * one at a time within this process.
	 */
	private static Object lock = new Object();

	private String id;
	/**
	 * The original pair keeps the event's own span and alone feeds getLengthMillis, while
	 * startTimeMillis and endTimeMillis can be changed through the setters, as EventFinder does
	 * when merging repeats.
	 */
	private long originalStartTimeMillis;
	private long originalEndTimeMillis;
	private long startTimeMillis;
	private long endTimeMillis;
	private UiEventType uiEventType;
	private TimeboxDb timeboxDb;
	private int width;
	private int height;
	private int frameRate;

	/**
	 * Null times become -1 and empty ones the current clock time; other strings go to
	 * TimelineUtil.parse3339Date.
	 */
	public EventDb(TimeboxDb timeboxDb, String id,
			String originalStartTime, String originalEndTime, String startTime,
			String endTime, UiEventType uiType, int width, int height, int frameRate) {
		
		this.timeboxDb = timeboxDb;
		this.id = id;
		this.originalStartTimeMillis = toMillis(originalStartTime);
		this.originalEndTimeMillis = toMillis(originalEndTime);
		this.startTimeMillis = toMillis(startTime);
		this.endTimeMillis = toMillis(endTime);
		this.uiEventType = uiType;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	/**
	 * Takes epoch milliseconds as stored in the table; getEvents uses this form when rebuilding
	 * rows.
	 */
	public EventDb(String id, long originalStartTimeMillis, long originalEndTimeMillis,
			long startTimeMillis, long endTimeMillis,
			UiEventType uiEventType, TimeboxDb timeboxDb, int width, int height, int frameRate) {

		this.id = id;
		this.originalStartTimeMillis = originalStartTimeMillis;
		this.originalEndTimeMillis = originalEndTimeMillis;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.uiEventType = uiEventType;
		this.timeboxDb = timeboxDb;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	public static List<EventDb> getAll(TimeboxDb timebox) {
		synchronized (lock) {
			Context c = ContextInfo.getContext();
			// Selection arguments must be strings, so the timebox id is formatted before the
			// query.
			Cursor cursor = c.getContentResolver().query(TimelineContract.EVENT.getContentUri(), null, "timebox_id = ?", new String[] {Integer.toString(timebox.getId())}, null);
			return getEvents(cursor, timebox);
		}
	}

	/**
	 * Matches events whose span contains millis, inclusive at both ends; an event from 1000 to
	 * 2000 matches millis 1000, 1500 or 2000.
	 */
	public static List<EventDb> getAll(long millis, TimeboxDb timebox) {
		synchronized (lock) {
			Context c = ContextInfo.getContext();
			Cursor cursor = c.getContentResolver().query(TimelineContract.EVENT.getContentUri(), null, "start_time <= ? AND end_time >= ? AND timebox_id = ? ", 
					new String[] {Long.toString(millis), Long.toString(millis), Long.toString(timebox.getId())}, null);
			return getEvents(cursor, timebox);
		}
	}

	/**
	 * Returns the row count reported by bulkInsert; an empty list still reaches the provider as an
	 * empty array.
	 */
	public static int save(List<EventDb> eventList) {
		synchronized (lock) {
			List<ContentValues> cvList = new ArrayList<ContentValues>();
			for (EventDb event : eventList) {
				cvList.add(event.toContentValues());
			}
			ContentValues[] cvArray = cvList.toArray(new ContentValues[]{});
			return ContextInfo.getContext().getContentResolver().bulkInsert(TimelineContract.EVENT.getContentUri(), cvArray);
		}
	}

	/**
	 * The selection drops events lying wholly before startTime or wholly after endTime and keeps
	 * any overlap; with start 100 and end 200, an event from 50 to 150 stays and one from 10 to 90
	 * is dropped. No match yields null, not an empty list.
	 */
	public static List<EventDb> getAllInInterval(long startTime, long endTime, TimeboxDb timebox) {
		synchronized (lock) {
			List<EventDb> eventsInInterval = new ArrayList<EventDb>();
			Context c = ContextInfo.getContext();
			Cursor cursor = c.getContentResolver().query(TimelineContract.EVENT.getContentUri(), null, 
					"NOT (start_time < ? AND end_time < ? ) AND NOT (start_time > ? AND end_time > ? ) AND timebox_id = ? ", 
					new String[] {Long.toString(startTime), Long.toString(startTime), Long.toString(endTime), Long.toString(endTime), Long.toString(timebox.getId())}, null);

			eventsInInterval = EventDb.getEvents(cursor, timebox);
			// An empty result is only logged and then falls through to the null return after the
			// lock is released.
			if(eventsInInterval.size() == 0) {
				AxisLog.v("No events found for time:" + DateUtils.millisToString(startTime));
			}
			else {
				return eventsInInterval;
			}
		}
		return null;
	}
	
	public static EventDb getFirst(TimeboxDb timebox, long fromMillis) {
		synchronized (lock) {
			Context c = ContextInfo.getContext();
			// Sorting by start_time ascending makes the first row the earliest event starting at
			// or after fromMillis; an empty result returns null.
			Cursor cursor = c.getContentResolver().query(TimelineContract.EVENT.getContentUriLimitOne(), null, "timebox_id = ? AND start_time >= ? ",
					new String[] {Integer.toString(timebox.getId()), Long.toString(fromMillis)}, "start_time ASC");
			List<EventDb> events = getEvents(cursor, timebox);
			if(events.isEmpty())
				return null;
			else
				return events.get(0);
		}
	}

	public boolean save() {
		synchronized (lock) {
			Context c = ContextInfo.getContext();
			// A null Uri from the provider means the insert failed, which is logged and reported
			// as false.
			if( c.getContentResolver().insert(TimelineContract.EVENT.getContentUri(), toContentValues()) == null) {
				AxisLog.e("Falied to insert event to content provider.");
				return false;
			}
			return true;
		}
	}

	public void setOriginalStartTimeMillis(long time) {
		originalStartTimeMillis = time;
	}

	public void setStartTimeMillis(long time) {
		startTimeMillis = time;
	}

	public void setEndTimeMillis(long time) {
		endTimeMillis = time;
	}

	public String getId() {
		return id;
	}

	public UiEventType getUiEventType() {
		return uiEventType;
	}

	public int getTimeboxId() {
		return timeboxDb.getId();
	}

	public TimeboxDb getTimeboxDb() {
		return timeboxDb;
	}

	public long getOriginalStartTimeMillis() {
		return originalStartTimeMillis;
	}

	public long getOriginalEndTimeMillis() {
		return originalEndTimeMillis;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * Uses the original span, so trimming start or end through the setters leaves the length
	 * unchanged.
	 */
	public long getLengthMillis() {
		return originalEndTimeMillis - originalStartTimeMillis;
	}

	public UiEvent toUiEvent() {
		return new UiEvent(uiEventType, startTimeMillis, endTimeMillis, id);
	}

	/**
	 * True when the event start lies strictly within 3000 ms either side of the timebox start;
	 * with a timebox start of 10000, event starts from 7001 to 12999 qualify.
	 */
	public boolean isStartTimeTruncated() {
		AxisLog.v("timeboxDb start="+DateUtils.millisToString(timeboxDb.getStartTimeMillis())+", event start="+DateUtils.millisToString(getStartTimeMillis()));
		return (timeboxDb.getStartTimeMillis() - TRUNKATE_MARGIN_MILLIS) <  startTimeMillis &&
				startTimeMillis < (timeboxDb.getStartTimeMillis() + TRUNKATE_MARGIN_MILLIS);
	}

	public static long toMillis(String time) {
		if(time == null) {
			return -1;
		}
		if(time.isEmpty()) {
			// An empty string stands for now, while null is marked as -1 above.
			return System.currentTimeMillis();				
		}

		return  TimelineUtil.parse3339Date(time).getTime();
	}

	/**
	 * uiEventType is written with toString and read back in getEvents with valueOf, so the two
	 * must agree; every key here must match a column name read there.
	 */
	private ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("timebox_id", timeboxDb.getId());
		cv.put("original_start_time", originalStartTimeMillis);
		cv.put("original_end_time", originalEndTimeMillis);
		cv.put("start_time", startTimeMillis);
		cv.put("end_time", endTimeMillis);
		cv.put("ui_type", uiEventType.toString());
		cv.put("width", width);
		cv.put("height", height);
		cv.put("frame_rate", frameRate);
		return cv;
	}

	/**
	 * Reads column indexes once, then builds one EventDb per row with the caller's timebox; a null
	 * or empty cursor gives an empty list, and any non-null cursor is closed before returning.
	 */
	private static List<EventDb> getEvents(Cursor cursor, TimeboxDb timebox) {
		List<EventDb> eventList = new ArrayList<EventDb>();

		if(cursor != null && cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex("id");
			int originalStartTimeColumn = cursor.getColumnIndex("original_start_time");
			int originalEndTimeColumn = cursor.getColumnIndex("original_end_time");
			int startTimeColumn = cursor.getColumnIndex("start_time");
			int endTimeColumn = cursor.getColumnIndex("end_time");
			int uiTypeColumn = cursor.getColumnIndex("ui_type");
			int widthColumn = cursor.getColumnIndex("width");
			int heightColumn = cursor.getColumnIndex("height");
			int frameRateColumn = cursor.getColumnIndex("frame_rate");
			
			do { 
				// valueOf throws IllegalArgumentException if the stored ui_type string matches no
				// constant.
				EventDb event = new EventDb(cursor.getString(idColumn), cursor.getLong(originalStartTimeColumn),
						cursor.getLong(originalEndTimeColumn), cursor.getLong(startTimeColumn),
						cursor.getLong(endTimeColumn), UiEventType.valueOf(cursor.getString(uiTypeColumn)),
						timebox, cursor.getInt(widthColumn), cursor.getInt(heightColumn),
						cursor.getInt(frameRateColumn));
				eventList.add(event);
			} while (cursor.moveToNext());
		}

		if(cursor != null) {
			cursor.close();
		}
		return eventList;
	}

	@Override
	public String toString() {
		return "EventDb [id=" + id + 
				", originalStartTimeMillis=" + DateUtils.millisToString(originalStartTimeMillis) + 
				", originalEndTimeMillis=" + DateUtils.millisToString(originalEndTimeMillis) + 
				", startTimeMillis=" + DateUtils.millisToString(startTimeMillis) + 
				", endTimeMillis=" + DateUtils.millisToString(endTimeMillis) + 
				", timeboxDb=" + timeboxDb + ", uiEventType=" + uiEventType + 
				", width=" + width + ", height=" + height + 
				", frameRate=" + frameRate + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XORing its high and low halves, and every field
		// compared in equals takes part, so equal events hash alike.
		result = prime * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
		result = prime * result + frameRate;
		result = prime * result + height;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (int) (originalEndTimeMillis ^ (originalEndTimeMillis >>> 32));
		result = prime * result + (int) (originalStartTimeMillis ^ (originalStartTimeMillis >>> 32));
		result = prime * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
		result = prime * result + ((timeboxDb == null) ? 0 : timeboxDb.hashCode());
		result = prime * result + ((uiEventType != null) ? uiEventType.hashCode() : 0);
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EventDb other = (EventDb) obj;
		if (endTimeMillis != other.endTimeMillis)
			return false;
		if (frameRate != other.frameRate)
			return false;
		if (height != other.height)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (originalEndTimeMillis != other.originalEndTimeMillis)
			return false;
		if (originalStartTimeMillis != other.originalStartTimeMillis)
			return false;
		if (startTimeMillis != other.startTimeMillis)
			return false;
		if (timeboxDb == null) {
			if (other.timeboxDb != null)
				return false;
		} else if (!timeboxDb.equals(other.timeboxDb))
			return false;
		if (uiEventType != other.uiEventType)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	@Override
	public int compareTo(EventDb another) {
		// Arguments are reversed, so sorting puts the latest start first; for starts 5000 and
		// 3000, the event at 5000 sorts before the one at 3000.
		return Long.valueOf(another.startTimeMillis).compareTo(this.startTimeMillis);
	}

}

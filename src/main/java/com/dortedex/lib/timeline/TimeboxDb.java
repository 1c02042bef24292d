package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.DateUtils;

/**
 * Database object for a Timebox. A Timebox is a small database entry which gives information about a chunk of time for
 * a camera's serial number and video source.
 */

public class TimeboxDb {
	/**
	 * One lock shared by every instance and the static methods, so that the lookup and then the
	 * write in save() are not interleaved with another TimeboxDb call in this process.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Id held by an object that is not yet tied to a row; getId() returns it until save() finds or
	 * inserts one.
	 */
	private static final int INIT_VALUE = -999;

	/** Selection matching exactly one timebox by start time, end time, serial number and video source. */
	private static final String UNIQUE_SELECTION = TimelineContract.TIMEBOX.START_TIME + "= ? AND " +
			TimelineContract.TIMEBOX.END_TIME + "= ? AND " + TimelineContract.TIMEBOX.SERIAL_NUMBER + "= ? AND " +
			TimelineContract.TIMEBOX.VIDEO_SOURCE + "= ?";

	/**
	 * Row id read from cursor column 0; it changes on save(), so it is not a stable key before
	 * then.
	 */
	private int id;
	private long startTimeMillis;
	private long endTimeMillis;
	private String serialNumber;
	private int videoSource;
	private boolean partial;

	/**
	 * Used only by createTimeboxDb for rows read back from the provider.
	 */
	private TimeboxDb(int id, long startTimeMillis, long endTimeMillis, String serialNumber, int videoSource, boolean partial) {
		this.id = id;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.serialNumber = serialNumber;
		this.videoSource = videoSource;
		this.partial = partial;
	}

	/**
	 * Builds an object that is not yet in the database; id stays INIT_VALUE until save() succeeds.
	 */
	public TimeboxDb(Timebox timebox, String serialNumber, int videoSource) {
		id = INIT_VALUE;
		this.startTimeMillis = timebox.start;
		this.endTimeMillis = timebox.end;
		this.serialNumber = serialNumber;
		this.videoSource = videoSource;
		this.partial = timebox.isPartial();
	}

	/**
	 * Gets and returns a TimeboxDb within the given time interval, serial number and video source. Timeboxes should be
	 * unique in time, therefore, an {@link IllegalStateException} is thrown if more than one TimeboxDb exists. Returns
	 * null if no Timebox is found in the interval.
	 * 
	 * @param time Time in milliseconds
	 * @param serial Serial number of provider.
	 * @param videoSource The video source.
	 * 
	 * @return TimeboxDb for found timebox.
	 */
	public static TimeboxDb get(long time, String serial, int videoSource) {
		synchronized (LOCK) {
			// Half-open match: start <= time < end. With boxes 00:00-04:00 and 04:00-08:00, time
			// 04:00 matches only the second box, never both.
			String select = TimelineContract.TIMEBOX.START_TIME + " <= ? AND " +
					TimelineContract.TIMEBOX.END_TIME + " > ? AND " + TimelineContract.TIMEBOX.SERIAL_NUMBER + " = ? " +
					"AND " + TimelineContract.TIMEBOX.VIDEO_SOURCE + " = ? ";
			TimeboxDb timebox = null;
			// time fills both of the first two placeholders, because getCursor always binds start,
			// end, serial and source in that order.
			Cursor cursor = getCursor(select, time, time, serial, videoSource);

			if (cursor != null && cursor.moveToFirst()) {
				// Two rows for one instant means overlapping boxes for the same serial and source,
				// which callers treat as impossible.
				if (1 < cursor.getCount()) {
					throw new IllegalStateException("Timeboxes should be unique.");
				}
				// createTimeboxDb closes the cursor itself.
				timebox = createTimeboxDb(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
			return timebox;
		}
	}

	/**
	 * Gets and returns a TimeboxDb with given values. Returns null if Timebox not in the content provider.
	 * 
	 * @param timebox The Timebox to retrieve
	 * @param serial Serial number of camera
	 * @param videoSource The video source
	 * 
	 * @return TimeboxDb with given values
	 */
	public static TimeboxDb get(Timebox timebox, String serial, int videoSource) {
		synchronized (LOCK) {
			// Matches all four columns of the unique constraint, so at most one row comes back.
			Cursor cursor = getCursor(UNIQUE_SELECTION, timebox.start, timebox.end, serial, videoSource);

			if (!cursor.moveToFirst()) {
				AxisLog.d("Timebox not in content provider.");
				cursor.close();
				return null;
			}
			// createTimeboxDb closes the cursor.
			return createTimeboxDb(cursor);
		}
	}

	/**
	 * Saves a TimeboxDb to the database. Doing one query to the database whether or not the TimeboxDb has an id, if
	 * one is found the id is saved and used for update, otherwise the unique id will be generated and saved in the
	 * database.
	 * 
	 * @return true if save or update is successful, false otherwise
	 */
	public boolean save() {
		boolean success;
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put(TimelineContract.TIMEBOX.START_TIME, startTimeMillis);
			values.put(TimelineContract.TIMEBOX.END_TIME, endTimeMillis);
			values.put(TimelineContract.TIMEBOX.SERIAL_NUMBER, serialNumber);
			values.put(TimelineContract.TIMEBOX.VIDEO_SOURCE, videoSource);
			values.put(TimelineContract.TIMEBOX.PARTIAL, (partial) ? 1 : 0);

			// Save the id if one is found.
			Cursor cursor = getCursor(UNIQUE_SELECTION, startTimeMillis, endTimeMillis, serialNumber, videoSource);
			// A row's identity is its start, end, serial and source, not its id. After a setter
			// changes one of these, save() inserts a new row and leaves the old one in place.
			boolean found = cursor.moveToFirst();
			if (found) {
				// Update the id.
				this.id = cursor.getInt(0);
			}
			cursor.close();

			ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();

			if(found) {
			// Found id. Update the found id.
			success = (update(values, contentResolver) == 1);
			if (!success) {
				AxisLog.e("Error updating Timebox in Content Provider.");
			}
			} else {
				// No id. Save object.
				Uri uri = contentResolver.insert(TimelineContract.TIMEBOX.getContentUri(), values);
				success = (uri != null);
	
				if (success) {
					// Save the id of the inserted TimeboxDb.
					this.id = Integer.parseInt(uri.getLastPathSegment());
				} else {
					AxisLog.e("Failed to insert timebox to content provider.");
				}
			}
			return success;
		}
	}

	/**
	 * Deletes a Timebox and any related EventDb object in the database.
	 * 
	 * @return true if deletion successful, otherwise false
	 */
	public boolean delete() {
		synchronized (LOCK) {
			ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();

			// Deletes by the four key values, not by id. Events whose timebox_id points at this
			// row are removed by ON DELETE CASCADE, because foreign keys are enabled on writable
			// connections.
			int rowsAffected = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(), UNIQUE_SELECTION,
					new String[] { Long.toString(startTimeMillis), Long.toString(endTimeMillis), serialNumber,
					Integer.toString(videoSource) });

			// Zero rows means this key is not stored. The unique constraint rules out more than
			// one.
			if (rowsAffected != 1) {
				AxisLog.e("Failed to delete timebox from content provider.");
				return false;
			}

			return true;
		}
	}

	/**
	 * Deletes all timeboxes with an end time at or after the given time.
	 * 
	 * @param startTime Timeboxes ending at or after this time will be removed
	 * @param serial The camera's serial number
	 * @param videoSource The video source of the camera
	 */
	public static void deleteAll(long startTime, String serial, int videoSource) {
		synchronized (LOCK) {
			ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();

			// Selects by end time, so a box that only overlaps startTime is removed too. For
			// example, a box from 00:00 to 04:00 is deleted when startTime is 02:00.
			int rowsAffected = contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(), TimelineContract
					.TIMEBOX.END_TIME + " >= ? AND " + TimelineContract.TIMEBOX.SERIAL_NUMBER + " = ? AND " +
					TimelineContract.TIMEBOX.VIDEO_SOURCE + " = ? ", new String[] { Long.toString(startTime), serial,
					Integer.toString(videoSource) });

			AxisLog.d("Deleted " + rowsAffected + " row(s) from time box database.");
		}
	}

	/**
	 * Deletes all timeboxes from the database. Related events are removed through the cascading foreign key.
	 * 
	 * @return The number of rows affected.
	 */
	public static int deleteAll() {
		synchronized (LOCK) {
			ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
			// A null selection matches every row in the timebox table.
			return contentResolver.delete(TimelineContract.TIMEBOX.getContentUri(), null, null);
		}
	}

	/**
	 * Changes only this object; the row keeps its old value until save().
	 */
	public void setPartial(boolean partial) {
		this.partial = partial;
	}
	
	/** @return Returns the objects deserialized id. Returns -999 if object not yet saved to the database */
	public int getId() {
		return id;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	/**
	 * Start, end, serial and source form the lookup key for save() and delete(). Changing them
	 * before save() points those calls at a different row.
	 */
	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(int videoSource) {
		this.videoSource = videoSource;
	}

	public boolean isPartial() {
		return partial;
	}

	/**
	 * Arguments bind in order: start, end, serial, source. The selection must use its four
	 * placeholders in that same order. The null projection returns all columns, so _ID comes
	 * first.
	 */
	private static Cursor getCursor(String uniqueSelection, long start, long end, String serial, int videoSource) {
		ContentResolver contentResolver = ContextInfo.getContext().getContentResolver();
		Cursor cursor = contentResolver.query(TimelineContract.TIMEBOX.getContentUri(), null, uniqueSelection,
				new String[] { Long.toString(start), Long.toString(end), serial, Integer.toString(videoSource) }, null);
		return cursor;
	}

	/**
	 * Keyed by the current field values, which save() has just looked up.
	 */
	private int update(ContentValues values, ContentResolver resolver) {
		String[] selectionArgs = new String[] { Long.toString(startTimeMillis), Long.toString(endTimeMillis),
				serialNumber, Integer.toString(videoSource) };
		return resolver.update(TimelineContract.TIMEBOX.getContentUri(), values, UNIQUE_SELECTION, selectionArgs);
	}

	/** Populates and returns a TimeboxDb from a Cursor. */
	private static TimeboxDb createTimeboxDb(Cursor cursor) {
		// Column 0 is _ID, because the projection is null and _ID is the first column created in
		// the table.
		int id = cursor.getInt(0);
		long startTime = cursor.getLong(cursor.getColumnIndex(TimelineContract.TIMEBOX.START_TIME));
		long endTime = cursor.getLong(cursor.getColumnIndex(TimelineContract.TIMEBOX.END_TIME));
		String serialNumber = cursor.getString(cursor.getColumnIndex(TimelineContract.TIMEBOX.SERIAL_NUMBER));
		int videoSource = cursor.getInt(cursor.getColumnIndex(TimelineContract.TIMEBOX.VIDEO_SOURCE));
		boolean partial = cursor.getInt(cursor.getColumnIndex(TimelineContract.TIMEBOX.PARTIAL)) != 0;
		// Closes the cursor it was given, so callers must not read from it afterwards.
		cursor.close();
		return new TimeboxDb(id, startTime, endTime, serialNumber, videoSource, partial);
	}
	
	/**
	 * The hash includes id, which save() can change. An instance stored in a hash-based collection
	 * before save() may not be found after it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
		result = prime * result + id;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + ((partial) ? 1231 : 1237);
		result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
		result = prime * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
		result = prime * result + videoSource;
		return result;
	}

	/**
	 * Equality includes id, so an unsaved object never equals its saved copy unless both ids
	 * match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeboxDb other = (TimeboxDb) obj;
		if (endTimeMillis != other.endTimeMillis)
			return false;
		if (id != other.id)
			return false;
		if (partial != other.partial)
			return false;
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		} else if (!serialNumber.equals(other.serialNumber))
			return false;
		if (startTimeMillis != other.startTimeMillis)
			return false;
		if (videoSource != other.videoSource)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The partial flag is not included in the output.
		return "TimeboxDb [id=" + id + ", startTimeMillis=" + DateUtils.millisToString(startTimeMillis) +
				", endTimeMillis=" + DateUtils.millisToString(endTimeMillis) + ", serialNumber=" + serialNumber +
				", videoSource=" + videoSource + "]";
	}
}

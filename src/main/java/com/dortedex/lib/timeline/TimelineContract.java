package com.dortedex.lib.timeline;

import android.net.Uri;

/**
 * Contract for the {@code TimelineProvider}, contains all relevant {@code TimelineProvider} constant values.
 * TimelineContract requires the method {@link TimelineContract#setContractUris(String)} to be called before any other
 * actions on the {@code TimelineProvider} can be performed.
 * 
 * @see TimelineProvider
 */
public class TimelineContract {
	/** The authority used by the {@code TimelineProvider}. Generated through
	 * {@link TimelineContract#setContractUris(String)}. */
	private static String authority;
	
	/** 
	 * This method <b>must</b> be called before any other action on the {@code TimelineProvider} can be made. It will
	 * setup the authority and base content uri; only the first call has any effect.
	 * 
	 * @param newAuthority The authority of interest.
	 */
	public static void setContractUris(String newAuthority) {
		// Only the first call counts; later authorities are ignored. Until this runs, both
		// getContentUri methods return null.
		if (authority == null) {
			authority = newAuthority;
			Uri base = Uri.parse("content://" + authority);

			TIMEBOX.setContentUri(base);
			EVENT.setContentUris(base);
		}
	}
	
	/**
	 * Contains constant values relevant for timeboxes.
	 * <p>
	 * A {@code TimeboxDb} is a small object which gives information for a chunk of time for a camera.
	 * 
	 * @see TimeboxDb
	 */
	public static class TIMEBOX{
		/** The table name. */
		public static final String TABLE = "time_box";

		/** The path to the table. */
		private static Uri CONTENT_URI;
		
		/**
		 * Private so that only setContractUris can set the uri, and only once.
		 */
		private static void setContentUri(Uri base) {
			CONTENT_URI = Uri.withAppendedPath(base, TABLE);
		}
		/** 
		 * Returns the content uri for the table.
		 * 
		 * @return The content uri for the table.
		 */
		public static Uri getContentUri() {
			// Returns null until setContractUris has been called.
			return CONTENT_URI;
		}
		
		/**
		 * Name of the unique index; the same name is used to create it and to drop it on upgrade.
		 */
		public static final String ALL_COLUMNS_INDEX = "timebox_all_columns_index";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String SERIAL_NUMBER = "serial_number";
		public static final String VIDEO_SOURCE = "video_source";
		public static final String PARTIAL = "partial";
	}

	/**
	 * Holds constant values relevant for events.
	 * <p>
	 * A {@link EventDb} (could also be referred to as a camera event) holds information about an event of the camera
	 * within a timebox.
	 * 
	 * @see EventDb
	 */
	public static class EVENT {
		/** The table name. */
		public static final String TABLE = "ui_event";

		/** The path to the table. */
		private static Uri CONTENT_URI;
		/** The path in combination with selection value which specifies the query to return only the first result.
		 * (LIMIT 1) */
		private static Uri CONTENT_URI_LIMIT_ONE;
		
		private static void setContentUris(Uri base) {
			CONTENT_URI = Uri.withAppendedPath(base, TABLE);
			CONTENT_URI_LIMIT_ONE = Uri.withAppendedPath(CONTENT_URI, LIMIT_ONE);
		}
		public static Uri getContentUri() {
			return CONTENT_URI;
		}
		public static Uri getContentUriLimitOne() {
			return CONTENT_URI_LIMIT_ONE;
		}
		
		/**
		 * This path segment is not numeric, so the provider's "#" pattern never mistakes it for a
		 * row id.
		 */
		public static final String LIMIT_ONE = "limit_one";
		/**
		 * References _ID in the timebox table; events cascade on update and delete of that row.
		 */
		public static final String TIMEBOX_ID = "timebox_id";
		/**
		 * A text column, separate from the integer _ID primary key.
		 */
		public static final String ID = "id";
		public static final String ORIGINAL_START_TIME = "original_start_time";
		public static final String ORIGINAL_END_TIME = "original_end_time";
		/**
		 * Same column name as TIMEBOX.START_TIME, but in the event table.
		 */
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String UI_TYPE = "ui_type";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String FRAME_RATE = "frame_rate";
	}
}

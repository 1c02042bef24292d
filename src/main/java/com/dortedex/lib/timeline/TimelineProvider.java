package com.dortedex.lib.timeline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;

/**
 * Content Provider used by the Camera system to store timeboxes and camera events.
 */
public class TimelineProvider extends ContentProvider {
	/**
	 * getAuthority appends this suffix to the package name. TimelineContract builds every uri from
	 * the result.
	 */
	private static final String AUTHORITY_SUFFIX = ".timeline";
	private static final String SORT_ORDER_ASCENDING = "ASC";
	// The uri matcher which helps choosing the correct table and query mode. A uri without path maps to code 0.
	private static final UriMatcher uriMatcher = new UriMatcher(0);
	private CameraEventDatabaseHelper dbHelper;

	/**
	 * Each constant's ordinal is its matcher code, and every switch decodes it with
	 * values()[code]. Registration and decoding both use the ordinal, so reordering the constants
	 * keeps them consistent.
	 */
	private enum MatchUri {
		TIME_BOX, TIME_BOX_ID, CAMERA_EVENT, CAMERA_EVENT_ID, CAMERA_EVENT_LIMIT_ONE
	}

	/**
	 * Sets up the provider.
	 * <p>
	 * Creates the {@link CameraEventDatabaseHelper}, which is needed to open, create and upgrade the database. It also
	 * sets up the TimelineContract uris and the uri matcher so that the right table and query mode can be chosen in the
	 * {@link TimelineProvider#query(Uri, String[], String, String[], String)},
	 * {@link TimelineProvider#insert(Uri, ContentValues)}, {@link TimelineProvider#update(Uri, ContentValues, String,
	 * String[])} and {@link TimelineProvider#delete(Uri, String, String[])} methods.
	 * 
	 * @see UriMatcher
	 * @see TimelineContract
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new CameraEventDatabaseHelper(getContext());
		// The contract uris take this provider's authority here, because setContractUris keeps
		// only its first value.
		TimelineContract.setContractUris(getAuthority());
		setupUriMatcher();
		return true;
	}

	/**
	 * Query timeboxes or ui-events based on the given {@code uri}.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String[] tempSelectionArgs = selectionArgs;
		String tempSortOrder = sortOrder;
		String tempSelection = selection;
		String limit = null;

		/*
		 * Sub-table selection depending on the uri. This is also why it's important to set-up the uri matcher before
		 * the query method is called. Depending on the uri a sort order is potentially set and a limit applied.
		 */
		switch (MatchUri.values()[uriMatcher.match(uri)]) {
		case TIME_BOX:
			table = TimelineContract.TIMEBOX.TABLE;
			// With no sort order given, rows come back in ascending _id order. TimeboxDb always
			// passes null for the sort order.
			if (TextUtils.isEmpty(tempSortOrder)) {
				tempSortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
			}
			break;
		case TIME_BOX_ID:
			table = TimelineContract.TIMEBOX.TABLE;
			// A uri ending in an id replaces the caller's selection and arguments with a match on
			// that _id.
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		case CAMERA_EVENT:
			table = TimelineContract.EVENT.TABLE;
			if (TextUtils.isEmpty(tempSortOrder)) {
				tempSortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
			}
			break;
		case CAMERA_EVENT_ID:
			table = TimelineContract.EVENT.TABLE;
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		case CAMERA_EVENT_LIMIT_ONE:
			table = TimelineContract.EVENT.TABLE;
			if (TextUtils.isEmpty(tempSortOrder)) {
				tempSortOrder = BaseColumns._ID + " " + SORT_ORDER_ASCENDING;
			}
			// Passed as the LIMIT argument of SQLiteDatabase.query, so at most one row is
			// returned.
			limit = "1";
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}
		return database.query(table, projection, tempSelection, tempSelectionArgs, null, null, tempSortOrder, limit);
	}

	/**
	 * Insert a timebox or ui-event based on the given {@code uri}.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String table;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Inserts are allowed only on table uris; id and limit_one uris reach the default branch
		// and throw.
		switch (MatchUri.values()[uriMatcher.match(uri)]) {
		case TIME_BOX:
			table = TimelineContract.TIMEBOX.TABLE;
			break;
		case CAMERA_EVENT:
			table = TimelineContract.EVENT.TABLE;
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}

		long id = db.insert(table, null, values);
		// -1 is SQLiteDatabase.insert's failure value. On success the new row id is appended to
		// the uri, and TimeboxDb parses it back from the last segment.
		return (id == -1) ? null : Uri.withAppendedPath(uri, Long.toString(id));
	}

	/**
	 * Update a timebox or ui-event based on the given {@code uri}.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] tempSelectionArgs = selectionArgs;
		String tempSelection = selection;

		switch (MatchUri.values()[uriMatcher.match(uri)]) {
		case TIME_BOX:
			table = TimelineContract.TIMEBOX.TABLE;
			break;
		case TIME_BOX_ID:
			table = TimelineContract.TIMEBOX.TABLE;
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		case CAMERA_EVENT:
			table = TimelineContract.EVENT.TABLE;
			break;
		case CAMERA_EVENT_ID:
			table = TimelineContract.EVENT.TABLE;
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}

		// Returns the number of rows changed. TimeboxDb.save treats anything other than 1 as a
		// failure.
		return db.update(table, values, tempSelection, tempSelectionArgs);
	}

	/**
	 * Delete a timebox or ui-event based on the given {@code uri}.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] tempSelectionArgs = selectionArgs;
		String tempSelection = selection;

		switch (MatchUri.values()[uriMatcher.match(uri)]) {
		case TIME_BOX:
			table = TimelineContract.TIMEBOX.TABLE;
			break;
		case TIME_BOX_ID:
			table = TimelineContract.TIMEBOX.TABLE;
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		case CAMERA_EVENT:
			table = TimelineContract.EVENT.TABLE;
			break;
		case CAMERA_EVENT_ID:
			table = TimelineContract.EVENT.TABLE;
			tempSelectionArgs = new String[] { uri.getLastPathSegment() };
			tempSelection = BaseColumns._ID + " = ?";
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}

		// The timebox and event rows removed here cascade through the event foreign key.
		return db.delete(table, tempSelection, tempSelectionArgs);
	}

	/**
	 * "#" matches numeric segments only, so "ui_event/limit_one" reaches its own code rather than
	 * CAMERA_EVENT_ID.
	 */
	private void setupUriMatcher() {
		/*
		 * There will be as many paths added as there are valid uri. Important to not match the generic with the more
		 * specific query mode, this will lead to a failing query.
		 */
		uriMatcher.addURI(getAuthority(), TimelineContract.TIMEBOX.TABLE, MatchUri.TIME_BOX.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.TIMEBOX.TABLE + "/#", MatchUri.TIME_BOX_ID.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE, MatchUri.CAMERA_EVENT.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE + "/#", MatchUri.CAMERA_EVENT_ID.ordinal());
		uriMatcher.addURI(getAuthority(), TimelineContract.EVENT.TABLE + "/" + TimelineContract.EVENT.LIMIT_ONE,
				MatchUri.CAMERA_EVENT_LIMIT_ONE.ordinal());
	}

	private String getAuthority() {
		// Must produce the same authority that onCreate hands to TimelineContract.
		return getContext().getPackageName() + AUTHORITY_SUFFIX;
	}

	/**
	 * Not implemented and will therefor not return anything.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static final class CameraEventDatabaseHelper extends SQLiteOpenHelper {
		/* Database disk name */
		private static final String DB_NAME = "TimelineProviderDatabase";
		/**
		 * Raising this value runs onUpgrade, which drops both tables and all stored data.
		 */
		private static final int DB_VERSION = 3;

		/*
		 * Creates the CameraEvent table with a foreign key on the timebox id referencing the id in the timebox table,
		 * and a unique constraint on a set of selected columns.
		 */
		private static final String SQL_CREATE_CAMERA_EVENT_TABLE = "CREATE TABLE " + TimelineContract.EVENT.TABLE +
				" (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TimelineContract.EVENT.TIMEBOX_ID +
				" INTEGER, " + TimelineContract.EVENT.ID + " TEXT, " + TimelineContract.EVENT.ORIGINAL_START_TIME +
				" LONG, " + TimelineContract.EVENT.ORIGINAL_END_TIME + " LONG, " +
				TimelineContract.EVENT.START_TIME + " LONG, " + TimelineContract.EVENT.END_TIME + " LONG, " +
				TimelineContract.EVENT.UI_TYPE + " TEXT, " + TimelineContract.EVENT.WIDTH + " INTEGER, " +
				TimelineContract.EVENT.HEIGHT + " INTEGER, " + TimelineContract.EVENT.FRAME_RATE + " INTEGER, " +
				"UNIQUE (" + TimelineContract.EVENT.START_TIME + ", " + TimelineContract.EVENT.ID + ", " + TimelineContract.EVENT.TIMEBOX_ID + ") " +
						"ON CONFLICT REPLACE, " +
				"FOREIGN KEY (" + TimelineContract.EVENT.TIMEBOX_ID + ") REFERENCES " + TimelineContract.TIMEBOX.TABLE + "(" +
						BaseColumns._ID + ") " +
						"ON UPDATE CASCADE ON DELETE CASCADE )";

		/* Creates the TimeBox table with a unique constraint applied to a set of selected columns, creating uniqueness. */
		private static final String SQL_CREATE_TIME_BOX_TABLE = "CREATE TABLE " + TimelineContract.TIMEBOX.TABLE +
				" (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TimelineContract.TIMEBOX.START_TIME +
				" LONG, " + TimelineContract.TIMEBOX.END_TIME + " LONG, " + TimelineContract.TIMEBOX.SERIAL_NUMBER + " TEXT, " +
				TimelineContract.TIMEBOX.VIDEO_SOURCE + " INTEGER, " + TimelineContract.TIMEBOX.PARTIAL + " INTEGER, " +
				"UNIQUE (" + TimelineContract.TIMEBOX.START_TIME + ", " + TimelineContract.TIMEBOX.END_TIME + ", " +
				TimelineContract.TIMEBOX.SERIAL_NUMBER + ", " + TimelineContract.TIMEBOX.VIDEO_SOURCE + "))";

		/* Creates a unique index in the timebox table over start time, end time, serial number and video source. */
		private static final String SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX = "CREATE UNIQUE INDEX " +
				TimelineContract.TIMEBOX.ALL_COLUMNS_INDEX + " ON " + TimelineContract.TIMEBOX.TABLE + " (" +
				TimelineContract.TIMEBOX.START_TIME + ", " + TimelineContract.TIMEBOX.END_TIME + ", " +
				TimelineContract.TIMEBOX.SERIAL_NUMBER + ", " + TimelineContract.TIMEBOX.VIDEO_SOURCE + ")";

		CameraEventDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The timebox table is created before the event table, whose foreign key references
			// it. The timebox UNIQUE constraint has no conflict clause, so a duplicate key makes
			// the insert fail instead of replacing the row.
			db.execSQL(SQL_CREATE_TIME_BOX_TABLE);
			// Event rows with the same start_time, id and timebox_id replace the existing row (ON
			// CONFLICT REPLACE) instead of failing.
			db.execSQL(SQL_CREATE_CAMERA_EVENT_TABLE);
			db.execSQL(SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AxisLog.i("Upgrading database from version " + oldVersion + " to " + newVersion +
					", which will destroy all old data");
			// No migration is done; every upgrade starts from empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.TIMEBOX.TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TimelineContract.EVENT.TABLE);
			db.execSQL("DROP INDEX IF EXISTS " + TimelineContract.TIMEBOX.ALL_COLUMNS_INDEX);
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
}

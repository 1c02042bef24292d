package com.dortedex.lib.timeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Labels of the timeline, in the local time zone. A new format is built on each call, because formats are
 * not thread-safe.
 */
public class DateTimeUtil {
	private static final String TIME_PATTERN_SECONDS = "HH:mm:ss";
	private static final String TIME_PATTERN_MINUTES = "HH:mm";
	private static final String WEEK_DAY_PATTERN = "EEE";
	private static final int ONE_MINUTE_MILLIS = 60 * 1000;

	private static volatile boolean weekDayModeEnabled;

	/**
	 * When enabled, a time interval marker at local midnight, where one date turns into the next, shows
	 * the name of the week day that starts there instead of 00:00.
	 */
	public static void setWeekDayModeEnabled(boolean enabled) {
		weekDayModeEnabled = enabled;
	}

	public static String convertToTime(long timeMillis) {
		return format(TIME_PATTERN_SECONDS, timeMillis);
	}

	/**
	 * Label of a time interval marker: seconds are shown only when markers are less than a minute apart.
	 */
	public static String convertToTime(long timeMillis, int intervalMillis) {
		if (weekDayModeEnabled && isMidnight(timeMillis)) {
			return format(WEEK_DAY_PATTERN, timeMillis);
		}
		return format(intervalMillis < ONE_MINUTE_MILLIS ? TIME_PATTERN_SECONDS : TIME_PATTERN_MINUTES, timeMillis);
	}

	public static String convertToDate(long timeMillis) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
	}

	private static String format(String pattern, long timeMillis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
	}

	private static boolean isMidnight(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
				&& calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0;
	}
}

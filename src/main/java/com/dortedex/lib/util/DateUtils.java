package com.dortedex.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String LOG_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Formats epoch milliseconds in local time for log output, for example
     * "2019-03-01 13:45:07.250 (1551444307250)".
     */
    public static String millisToString(long millis) {
        return new SimpleDateFormat(LOG_DATE_PATTERN, Locale.US).format(new Date(millis)) + " (" + millis + ")";
    }
}

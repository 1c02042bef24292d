package com.dortedex.lib.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and places media files (snapshots, exported clips) in the shared DCIM directory and makes
 * them known to the media store.
 */
public class MediaHelper {

    private static final String FILENAME_DATE_PATTERN = "yyyy-MM-dd_HH-mm-ss";

    /**
     * @return a file name without extension, e.g. "Front door_2019-03-01_13-45-07"; characters not
     * allowed in file names are replaced by '_'
     */
    public static String getFilename(String name, long timestampMillis) {
        String date = new SimpleDateFormat(FILENAME_DATE_PATTERN, Locale.US).format(new Date(timestampMillis));
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + date;
    }

    /**
     * @return the directory DCIM/directoryName on the shared external storage, created if needed
     */
    public static File getMediaDir(String directoryName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), directoryName);
        dir.mkdirs();
        return dir;
    }

    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

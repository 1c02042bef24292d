package com.dortedex.lib.util;

import android.content.Context;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the latest snapshot of each video source as a file in the app's cache directory.
 */
public class SnapshotFileHandler {

    private static final String SNAPSHOT_DIRECTORY = "snapshots";
    private static final String SNAPSHOT_EXTENSION = ".jpg";

    private final File directory;

    public SnapshotFileHandler(Context context) {
        directory = new File(context.getCacheDir(), SNAPSHOT_DIRECTORY);
    }

    public String getAbsolutePathToSnapshot(String id) {
        return getSnapshotFile(id).getAbsolutePath();
    }

    public boolean snapshotExists(String id) {
        return getSnapshotFile(id).exists();
    }

    /**
     * Writes the stream to a temporary file and renames it over the old snapshot, so a reader
     * never sees a half-written image. The stream is closed.
     */
    public void saveSnapshotToFile(String id, InputStream inputStream) {
        File target = getSnapshotFile(id);
        File temp = new File(directory, target.getName() + ".tmp");
        directory.mkdirs();
        try {
            try (InputStream in = inputStream; OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Could not rename " + temp + " to " + target);
            }
        } catch (IOException e) {
            AxisLog.exception(e);
            temp.delete();
        }
    }

    /**
     * Deletes all stored snapshots.
     */
    public void reset() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getSnapshotFile(String id) {
        // Unique ids look like "<device id>:<source id>"; ':' and '/' are kept out of file names.
        return new File(directory, id.replaceAll("[^A-Za-z0-9._-]", "_") + SNAPSHOT_EXTENSION);
    }
}

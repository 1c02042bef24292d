package com.dortedex.avhs.video.export;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.MediaHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an exported clip archive into the media directory.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
class ClipExporter {

    /**
     * Returns false on the first failed entry. Files written before it stay on disk. The try block
     * closes the stream on every path.
     */
    boolean saveExportClips(InputStream inputStream) {
        File commonDirectory = MediaHelper.getMediaDir(
                VideoActivity.AVHS_MEDIA_DIRECTORY_NAME);

        // Use the byte array to store content read from the input stream
        byte[] buffer;

        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry ze;

            // Use same reusable buffer each time to reduce memory allocation
            buffer = new byte[1024];

            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(commonDirectory, ze.getName());

                // Refuse entries that would resolve outside the media directory
                if (commonDirectory != null && !file.getCanonicalPath().startsWith(
                        commonDirectory.getCanonicalPath() + File.separator)) {
                    return false;
                }

                if (ze.isDirectory()) {
                    // mkdirs returns false when the directory already exists, so an existing
                    // directory is accepted and only a failure to create one fails the export.
                    if (!file.mkdirs() && !file.isDirectory()) {
                        return false;
                    }
                } else {
                    // Write all the contents of the entry to the FileOutputStream
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                        int count;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zis.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }

                        // Close the current ZipEntry
                        zis.closeEntry();

                        AxisLog.d("Successfully saved " + file.getAbsolutePath());
                        MediaHelper.scanMediaFile(AvhsApplication.getContext(), file);
                    }
                }
            }
        } catch (IOException e) {
            AxisLog.exception(e);
            return false;
        }

        return true;
    }
}

/*
 * Writes app log messages through logback to a size-capped rolling file, and packs those files
 * into a zip that can be shared. The constructor resets the global logback context and installs an
 * async appender that feeds a rolling file appender under the app's files directory, so log()
 * calls reach disk off the caller's thread. createShareLogIntentChooser starts an AsyncTask. In
 * the background it joins the rolled and current log files into one temporary file, zips it with a
 * device-info footer and turns the zip into a content URI. Back on the main thread it gives the
 * callback either a send chooser or a failure.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileLogger {

    private static final String FILENAME_LOG_FILE = "log.txt";
    private static final String FILENAME_COMBINED_LOG_FILE = "logs.txt";
    private static final String FILENAME_ROLLED_LOG_FILE_PATTERN = "log%d.txt";
    /**
     * %1$s is the package name and %2$s the time in ZIP_ARCHIVE_DATE_PATTERN, giving
     * log_<package>_<yyyy-MM-dd_HH-mm>.zip; two shares in the same minute get the same name, and
     * the later one overwrites the earlier zip.
     */
    private static final String FILENAME_ZIP_PATTERN = "log_%1$s_%2$s.zip";
    private static final String FILENAME_ZIP_LOG_PATTERN = "log_%1$s_%2$s.txt";
    /**
     * Both slashes matter because the value is concatenated directly after the files-directory
     * path and directly before file names.
     */
    private static final String LOG_FILES_DIRECTORY = "/logs/";
    private static final String LOG_MESSAGE_PATTERN = "%d{yyyy-MM-dd;HH:mm:ss.SSS} %-5level [%thread]: %msg%n";
    private static final String ZIP_ARCHIVE_DATE_PATTERN = "yyyy-MM-dd_HH-mm";
    private static final String MIME_TYPE = "application/zip";
    private static final String AUTHORITY_SUFFIX = ".log";
    /**
     * 5 * 1024 * 1024 = 5242880 bytes, handed to logback as a plain byte-count string.
     */
    private static final int MAX_SIZE_PER_FILE = 5 * 1024 * 1024; //5 MiB
    /**
     * A window of one: when log.txt grows too big it is renamed to log1.txt, replacing any older
     * log1.txt, so about two files (roughly 10 MiB) of history are kept.
     */
    private static final int MAX_INDEX = 1;

    private String pathToLogsDirectory;
    private Logger logger;

    FileLogger(Context context) {
        logger = LoggerFactory.getLogger(FileLogger.class);
        pathToLogsDirectory = context.getFilesDir().getPath() + LOG_FILES_DIRECTORY;

        // Needs pathToLogsDirectory to be set first, since every appender path is built from it.
        configureLogger();
    }

    /**
     * Maps each AxisLog level to the matching SLF4J call (Verbose to trace, Warning to warn),
     * passing the throwable only when present; levels other than these five cases match nothing
     * and are dropped.
     */
    void log(@NonNull AxisLog.Level logLevel, @NonNull String message, @Nullable Throwable throwable) {
        switch (logLevel) {
            case Verbose:
                if (throwable != null) {
                    logger.trace(message, throwable);
                } else {
                    logger.trace(message);
                }
                break;
            case Debug:
                if (throwable != null) {
                    logger.debug(message, throwable);
                } else {
                    logger.debug(message);
                }
                break;
            case Info:
                if (throwable != null) {
                    logger.info(message, throwable);
                } else {
                    logger.info(message);
                }
                break;
            case Warning:
                if (throwable != null) {
                    logger.warn(message, throwable);
                } else {
                    logger.warn(message);
                }
                break;
            case Error:
                if (throwable != null) {
                    logger.error(message, throwable);
                } else {
                    logger.error(message);
                }
                break;
        }
    }

    private void configureLogger() {
        LoggerContext logCtx = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Drops appenders and levels from any earlier configuration, including that of a previous
        // FileLogger, so building another instance replaces the file output rather than
        // duplicating it.
        logCtx.reset();

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(logCtx);
        logEncoder.setPattern(LOG_MESSAGE_PATTERN);
        logEncoder.start();

        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
        triggeringPolicy.setMaxFileSize(String.valueOf(MAX_SIZE_PER_FILE));
        triggeringPolicy.start();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(logCtx);
        rollingFileAppender.setFile(pathToLogsDirectory + FILENAME_LOG_FILE);

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(logCtx);
        rollingPolicy.setMaxIndex(MAX_INDEX);
        // logback uses %i as the index placeholder of rolled files
        rollingPolicy.setFileNamePattern(pathToLogsDirectory + FILENAME_ROLLED_LOG_FILE_PATTERN.replace("%d", "%i"));
        // The policy takes the active file name from its parent appender, so this must precede
        // start().
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();

        rollingFileAppender.setEncoder(logEncoder);
        rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        // Started only after the encoder and both policies are attached, because the appender
        // checks them on start.
        rollingFileAppender.start();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(logCtx);
        asyncAppender.setName("ASYNC");
        // A threshold of zero keeps events of every level when the queue is nearly full; callers
        // block instead of having lower-level events dropped.
        asyncAppender.setDiscardingThreshold(0);
        asyncAppender.addAppender(rollingFileAppender);
        asyncAppender.start();

        ch.qos.logback.classic.Logger rootLogger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // TRACE ranks below DEBUG, so messages logged at Verbose are filtered out here and never
        // reach the file.
        rootLogger.setLevel(Level.DEBUG);
        rootLogger.addAppender(asyncAppender);

        ch.qos.logback.classic.Logger jmdnsLogger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("javax.jmdns");
        // Silences the javax.jmdns logger and its children, which would otherwise inherit DEBUG
        // and the async appender from root.
        jmdnsLogger.setLevel(Level.OFF);
    }

    void createShareLogIntentChooser(@NonNull Context context, AxisLog.OnShareLogCallback callback) {
        // AsyncTask.execute must be called from the main thread; the result arrives later through
        // the callback, not as a return value.
        new ShareZipArchiveTask(context, callback).execute();
    }

    private class ShareZipArchiveTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private AxisLog.OnShareLogCallback callback;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        private Uri archivedLogUri;

        ShareZipArchiveTask(@NonNull Context context, @NonNull AxisLog.OnShareLogCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            archivedLogUri = createZipArchive();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Comparing by identity works because every failure path returns the Uri.EMPTY
            // constant itself.
            if (archivedLogUri == Uri.EMPTY) {
                callback.onFailure();
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(MIME_TYPE);
                intent.putExtra(Intent.EXTRA_STREAM, archivedLogUri);
                callback.onSuccess(Intent.createChooser(intent, null));
            }
        }

        private Uri createZipArchive() {
            SimpleDateFormat sdf = new SimpleDateFormat(ZIP_ARCHIVE_DATE_PATTERN);
            Date date = new Date();
            String zipName = String.format(Locale.US, FILENAME_ZIP_PATTERN, context.getPackageName(), sdf.format(date));

            FileInputStream fis = null;
            ZipOutputStream zos = null;
            FileChannel in = null;
            WritableByteChannel out = null;

            try {
                // On false, either reading failed or there was nothing to combine, and no zip is
                // created.
                boolean getCombinedFileCreated = combineLogFiles();

                if (getCombinedFileCreated) {
                    File combinedLogs = new File(pathToLogsDirectory + FILENAME_COMBINED_LOG_FILE);
                    fis = new FileInputStream(combinedLogs);
                    in = fis.getChannel();
                    File outputZipFile = new File(pathToLogsDirectory, zipName);
                    zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputZipFile)));
                    // The single entry uses the same package and time as the zip name, with a .txt
                    // extension.
                    zos.putNextEntry(new ZipEntry(String.format(Locale.US, FILENAME_ZIP_LOG_PATTERN, context.getPackageName(), sdf.format(date))));

                    out = Channels.newChannel(zos);
                    // Copies the whole combined file, from offset 0 for in.size() bytes, into the
                    // open zip entry.
                    in.transferTo(0, in.size(), out);

                    // The device info goes into the same entry after the logs; the combined text
                    // ends with "\n", so the header starts on its own line.
                    appendDeviceInfo(context, out);
                    deleteCombinedLog();
                    // The authority must match the one declared for LogFileProvider. The finally
                    // block closes the zip before this value reaches the caller, so the file is
                    // complete when it is shared.
                    return LogFileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, new File(pathToLogsDirectory, zipName));

                } else {
                    return Uri.EMPTY;
                }
            } catch (IOException e) {
                AxisLog.exception(e);
                return Uri.EMPTY;
            } finally {
                if (zos != null) {
                    try {
                        // The entry is closed before the streams; this also runs when copying
                        // failed partway.
                        zos.closeEntry();
                    } catch (IOException e) {
                        AxisLog.exception(e);
                    }
                }

                close(fis, zos, in, out);
            }
        }

        private boolean combineLogFiles() {
            BufferedReader br = null;
            BufferedWriter bw = null;

            try {
                // Passing false truncates any leftover logs.txt instead of appending to it.
                bw = new BufferedWriter(new FileWriter(pathToLogsDirectory + FILENAME_COMBINED_LOG_FILE, false));
                // oldest rolled file first, current log last
                for (int i = MAX_INDEX; i >= 1; i--) {
                    // With MAX_INDEX 1 this loop makes one pass and reads only log1.txt.
                    File rolledFile = new File(pathToLogsDirectory, String.format(Locale.US, FILENAME_ROLLED_LOG_FILE_PATTERN, i));
                    if (rolledFile.exists()) {
                        br = new BufferedReader(new FileReader(rolledFile));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine strips line terminators, so each line is written back with
                            // "\n".
                            bw.write(line + "\n");
                        }
                        // Closed on each pass because br is reassigned; the finally block only
                        // sees the last reader.
                        br.close();
                    }
                }

                File logFile = new File(pathToLogsDirectory, FILENAME_LOG_FILE);
                if (logFile.exists()) {
                    br = new BufferedReader(new FileReader(logFile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        bw.write(line + "\n");
                    }
                }
            } catch (IOException e) {
                AxisLog.exception(e);
                return false;
            } finally {
                close(bw, br);
            }

            File combinedLogFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
            // The length is 0 when neither source file existed or both were empty; File.length()
            // also gives 0 if logs.txt is missing.
            if (combinedLogFile.length() != 0) {
                return true;
            } else {
                deleteCombinedLog();
                return false;
            }
        }

        private void deleteCombinedLog() {
            File combinedLogFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
            if (combinedLogFile.exists()) {
                combinedLogFile.delete();
            }
        }

        private void appendDeviceInfo(Context context, WritableByteChannel outputChannel) throws IOException {
            // Stays "unknown" when the package lookup throws NameNotFoundException.
            String versionName = "unknown";
            try {
                versionName = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            // getBytes() with no argument encodes with the platform default charset.
            outputChannel.write(ByteBuffer.wrap(("---Device info---" +
                    "\nManufacturer: " + Build.MANUFACTURER +
                    "\nModel: " + Build.MODEL +
                    "\nAndroid version: " + Build.VERSION.RELEASE +
                    "\nApplication version: " + versionName).getBytes()));
        }

        /**
         * Each closeable is closed on its own; nulls are skipped, and a failure is logged without
         * stopping the rest.
         */
        private void close(Closeable... closeables) {
            for (Closeable closeable : closeables) {
                try {
                    if (closeable != null) {
                        closeable.close();
                    }
                } catch (IOException e) {
                    AxisLog.exception(e);
                }
            }
        }
    }
}

/*
 * Exports a list of recording events as MP4 clips into mediaDir on a background thread, one event
 * at a time, by calling the blocking NativeRtspClient.exportClip for each. All outcomes (overall
 * progress, each finished file, success or error) go to DownloadClipsListener through
 * activity.runOnUiThread. Progress from the native client is rescaled to the whole batch using
 * per-event lengths. A timeout task and the public abort() and cancel() methods all stop work by
 * calling rtspClient.cancel(). A null entry in the list, a negative export code or an abort stops
 * the batch with a single onError.
 */
package com.dortedex.lib.streaming.saveclip;

import android.app.Activity;
import android.os.AsyncTask;

import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.util.MediaHelper;
import com.dortedex.lib.util.TimeoutTask;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.ProgressChangedListener;

import java.io.File;
import java.util.List;

public class DownloadClipsTask extends AsyncTask<List<ExportEvent>, Void, Void> {
    private final NativeRtspClient rtspClient;
    private Activity activity;
    private DownloadClipsListener downloadClipsListener;
    private boolean abort;
    private String mediaDir;
    private StreamAuthenticationMethod streamAuthenticationMethod;
    private static final int DOWNLOAD_TIMEOUT_MILLIS = 30 * 1000;
    /**
     * The runnable cancels the native client; the task is started just before the first export,
     * reset on every progress callback and stopped after the loop.
     */
    private TimeoutTask downloadTimeoutTask = new TimeoutTask("DownloadTimeoutTask", new Runnable() {
        @Override
        public void run() {
            rtspClient.cancel();
        }
    }, DOWNLOAD_TIMEOUT_MILLIS);
    /**
     * Set by a null event, a negative export code or an abort; a set flag suppresses the final
     * success reports.
     */
    private boolean fail;
    /**
     * Sum of lengthMillis of the events already exported, used as the base of the batch-wide
     * progress.
     */
    private long progressCompletedLengthMillis;
    private long currentEventLengtMillis;
    private long progressTotalLengthMillis;
    private List<ExportEvent> events;
    private int eventIndex, eventCount;

    private ProgressChangedListener progressChangeListener = new ProgressChangedListener() {
        @Override
        public void onProgressChanged(double completedProgress) {
            // Example: totals 40000 ms, 10000 ms already done, current event 20000 ms and native
            // progress 0.5 gives (10000 + 0.5 * 20000) / 40000 = 0.5 of the batch.
            double realCompletedProgress = (progressCompletedLengthMillis + (completedProgress * currentEventLengtMillis)) / progressTotalLengthMillis;
            downloadTimeoutTask.reset();
            reportProgressUi(eventIndex, eventCount, realCompletedProgress);
            // The loop is blocked inside exportClip while this runs, so a UI cancellation can only
            // reach the native client from here.
            if (isCancelled()) {
                rtspClient.cancel();
            }
        }
    };

    private static final Version FW_5_70 = new Version(5, 70);
    private static final String VIDEO_EXTENSION = ".mp4";

    public DownloadClipsTask(Activity activity, DownloadClipsListener downloadClipsListener,
                             String mediaDir, StreamAuthenticationMethod streamAuthenticationMethod) {
        this.activity = activity;
        this.downloadClipsListener = downloadClipsListener;
        this.mediaDir = mediaDir;
        this.streamAuthenticationMethod = streamAuthenticationMethod;

        rtspClient = new NativeRtspClient();
    }

    @Override
    public Void doInBackground(List<ExportEvent>... params) {
        // Only the first list given to execute() is read.
        events = params[0];
        eventIndex = 0;
        eventCount = events.size();

        // With an empty list, onError is posted to the UI thread through runOnUiThread, like
        // every other report.
        if (eventCount == 0) {
            reportErrorUi(0, eventCount);
            return null;
        }

        // Null entries add nothing to the total.
        progressTotalLengthMillis = getTotalLength(events);

        reportProgressUi(eventIndex, eventCount, 0);

        rtspClient.registerProgressListener(progressChangeListener);
        downloadTimeoutTask.start();

        for (ExportEvent exportEvent : events) {
            if (isCancelled()) {
                // cancellation from UI
                break;
            }

            // After this increment eventIndex is 1-based, so eventIndex - 1 is the number of
            // events handled before this one.
            eventIndex++;

            if (exportEvent == null) {
                // export failed
                AxisLog.w("Failure requested for clip #" + eventIndex + ", failing now");
                fail = true;
                // Example: if the third event is null, onError(2, eventCount) is reported.
                reportErrorUi(eventIndex - 1, eventCount);
                cancel(true);
                break;
            }

            // Integer division truncates, so 2500 ms becomes 2 seconds.
            long offsetInSeconds = exportEvent.offsetMillis / 1000L; // calculate the second of a clip event

            currentEventLengtMillis = exportEvent.lengthMillis;
            long lengthInSeconds = currentEventLengtMillis / 1000L; // calculate the second of a clip event

            // A skipped event gives no file and no onFileDownloaded, yet still advances
            // eventIndex.
            if (lengthInSeconds == 0) {
                // Edge case where bookmark has lengthMillis 1-999 --> convert to seconds 0
                // If length is 0, continue with next export event
                continue;
            }

            // The file name combines the event name with the clip's absolute start, startMillis +
            // offsetMillis.
            String videoFileName = MediaHelper.getFilename(exportEvent.name, exportEvent.startMillis + exportEvent.offsetMillis);
            String absolutePath = new File(mediaDir, videoFileName + VIDEO_EXTENSION).getAbsolutePath();

            AxisLog.d("exportEvent=" + exportEvent);

            StreamAuthenticationHelper streamAuthenticationHelper = new StreamAuthenticationHelper(exportEvent.streamingMethod, streamAuthenticationMethod);
            boolean onlyUseRtspAuthentication = streamAuthenticationHelper.shouldOnlyUseRtspAuthentication();

            // Blocks until the clip is written or the client is cancelled; a negative code is an
            // error.
            int code = rtspClient.exportClip(exportEvent.rtspUrl, exportEvent.streamingMethod.toString(), exportEvent.additionalHeaders, absolutePath, offsetInSeconds, lengthInSeconds, onlyUseRtspAuthentication);

            // abort() only sets the flag and cancels the client, so this check turns an abort into
            // onError even when exportClip returns a non-negative code.
            if (code < 0 || abort) { // abort exit
                AxisLog.e("Native export clip error: " + rtspClient.getErrorMessageForCode(code));
                rtspClient.closeStream();
                fail = true;
                reportErrorUi(eventIndex - 1, eventCount);
                cancel(true);
                break;
            }
            progressCompletedLengthMillis += exportEvent.lengthMillis;
            reportFileDownloaded(eventIndex - 1, eventCount, new File(absolutePath));
        }

        downloadTimeoutTask.stop();
        rtspClient.unregisterProgressListener(progressChangeListener);

        // After cancel() neither success nor error is reported; the listener hears nothing more.
        if (!fail && !isCancelled()) {
            // the task wasn't failed or aborted
            reportProgressUi(eventCount, eventCount, 1);
            // The loop ran to its end here, so eventIndex equals eventCount.
            reportSuccessUi(eventIndex);
        }

        return null;
    }

    /**
     * Ends the running export with an onError report, unlike cancel().
     */
    public void abort() {
        abort = true;
        rtspClient.cancel();
    }

    /**
     * Stops the running export and cancels the AsyncTask; the loop then breaks with no final
     * report.
     */
    public void cancel() {
        rtspClient.cancel();
        cancel(true);
    }

    /**
     * Every report helper posts to the activity's UI thread, so listener callbacks run there.
     */
    private void reportProgressUi(final int index, final int numberOfEvents, final double progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadClipsListener.onProgress(index, numberOfEvents, progress);
            }
        });
    }

    private void reportFileDownloaded(final int fileIndex, final int numberOfFiles, final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadClipsListener.onFileDownloaded(fileIndex, numberOfFiles, file);
            }
        });
    }

    private void reportSuccessUi(final int numberOfFiles) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadClipsListener.onSuccess(numberOfFiles);
            }
        });
    }

    private void reportErrorUi(final int completed, final int totalRecordings) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadClipsListener.onError(completed, totalRecordings);
            }
        });
    }

    /**
     * Sums lengthMillis of the non-null events; an all-null list gives 0.
     */
    private long getTotalLength(List<ExportEvent> events) {
        long totalDurationMillis = 0;
        for (ExportEvent event : events) {
            if (event != null) {
                totalDurationMillis += event.lengthMillis;
            }
        }
        return totalDurationMillis;
    }

    public interface DownloadClipsListener {
        void onFileDownloaded(int fileIndex, int numberOfFiles, File file);

        void onSuccess(int numberOfFiles);

        void onError(int completed, int totalRecordings);

        void onProgress(int index, int numberOfEvents, double progress);
    }
}

/*
 * Coordinates the streaming threads through one shared state. Each client registers and
 * acknowledges the current state, and once every registered client has acknowledged, STARTING
 * advances to PLAYING and STOPPING advances to STOPPED. Each state change clears the
 * acknowledgements and reports the new state to listeners on the main thread, and errors,
 * warnings, rendering start and timestamps are reported there too. Only the first error is kept,
 * and it stops the stream; done() from PLAYING passes through DONE into STOPPING. Timestamps set a
 * master time directly and a play offset measured from the first one.
 */
package com.dortedex.lib.streaming.internal;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class to handle state between the five threads involved when handling RTSP stream.
 */
public class VideoController {
    private static final String TAG = VideoController.class.getSimpleName();

    public enum ThreadClient {
        VIDEO_RENDER_CLIENT, FFMPEG_CLIENT, AUDIO_RENDER_CLIENT, VIDEO_SUBMITTER_CLIENT, AUDIO_SUBMITTER_CLIENT;
    }

    private VideoState videoState;
    private boolean done;

    /** See {@link com.dortedex.lib.streaming.internal.VideoController#error(VideoController.Error)} */
    private Error error;
    /**
     * Copy-on-write list, so main-thread iteration is not disturbed by adds or clears made while
     * it runs.
     */
    private final List<OnStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnTimeChangedListener> timeListeners = new ArrayList<>();

    private boolean renderingStarted;

    /** Timestamp of first video frame in microseconds */
    private long startTimeInMicros;
    private volatile long playOffsetInMicros;
    private boolean firstTimestamp = true;

    /** Timestamp of current render frame in microseconds */
    private long masterTimestampInMicros;
    /**
     * Used as a set: only a key's presence counts, and values are always true.
     */
    private final Map<ThreadClient, Boolean> acknowlegedState = new HashMap<>();
    /**
     * Filled by the AbstractClient constructor; a client registered twice is satisfied by one
     * acknowledgement, since the map is keyed by type.
     */
    private List<ThreadClient> registeredClients = new ArrayList<>();

    private final SurfaceProvider surfaceProvider;
    private final String id;

    public VideoController(SurfaceProvider surfaceProvider) {
        // New controllers begin in STARTING with no clients registered.
        videoState = VideoState.STARTING;
        this.surfaceProvider = surfaceProvider;
        id = generateIdThatIsSomewhatUnique();
        AxisLog.d(TAG, "videoController: id=" + id + " created.");
    }

    public enum Error {
        OPENING_STREAM,
        CONFIGURING_MEDIA_CODEC,
        READING_STREAM,
        RENDER_TIMEOUT,
        OPENING_STREAM_TIMEOUT,
        OPENING_FFMPEG_STREAM
    }

    public enum Warning {
        FIRST_I_FRAME_LOST
    }

    public synchronized void newMediaSize(final int width, final int height) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                surfaceProvider.setMediaSize(width, height);
            }
        });
    }

    public synchronized void acknowledgeNewState(ThreadClient ack) {
        AxisLog.d(TAG, "videoController: id=" + id + " " + videoState + " acknowledged by " + ack);
        acknowlegedState.put(ack, true);
        // Example: with VIDEO_RENDER_CLIENT and FFMPEG_CLIENT registered in STARTING, the first
        // ack leaves the state unchanged, and the second switches to PLAYING and clears both acks.
        // With no registered clients, any ack advances the state.
        if (isStateAcknowledgedByAll()) {
            switch (videoState) {
                case PLAYING:
                    break;
                case STARTING:
                    setState(VideoState.PLAYING); // Change to PLAYING when all threads has reached the STARTING
                    break;
                case STOPPED:
                    break;
                case STOPPING:
                    setState(VideoState.STOPPED); //Change to STOPPED when all threads has reached STOPPING
                    break;
            }
        }
    }

    public synchronized void register(ThreadClient client) {
        AxisLog.d(TAG, "videoController: id=" + id + " Register " + client.name() + ", videoState=" + videoState);
        registeredClients.add(client);
    }

    public synchronized long getPlayOffsetInMicros() {
        return playOffsetInMicros;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized VideoState getState() {
        return videoState;
    }

    public synchronized void stop() {
        AxisLog.v(TAG, "STOP called for videoController: id" + id);
        // STOPPING and STOPPED are left alone, so repeated stops do not clear acknowledgements
        // already gathered.
        if (isStarting() || isPlaying()) {
            AxisLog.d(TAG, "videoController: id=" + id + " Stop video stream.");
            setState(VideoState.STOPPING);
        } else {
            AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: stop() on " + videoState);
        }
    }

    /** Call if an error has occurred during video/audio  streaming and we need to stop the streaming and send an error message to user */
    public synchronized void error(Error error) {
        AxisLog.d(TAG, "videoController: id" + id + " error(" +  error + ")");
        AxisLog.logStackTrace();
        if (this.error != null) {
            // videoController should only propagate the first error.
            return;
        }
        this.error = error;

        // In STOPPING the error is still sent, and the stop() call only logs an invalid transfer.
        if (isStarting() || isPlaying() || isStopping()) {
            sendError(error);
            stop();
        } else {
            AxisLog.w(TAG, "videoController: id=" + id + "Invalid state transfer: error() on " + videoState);
        }
    }

    public synchronized void sendWarning(final Warning warning) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener l : stateListeners) {
                    l.onWarning(warning);
                }
            }
        });
    }

    public synchronized void done() {
        if (isPlaying()) {
            // DONE is set only briefly, so listeners receive DONE and then STOPPING; clients
            // waiting on isStopping() then go on to clientStop.
            setState(VideoState.DONE);
            done = true;
            setState(VideoState.STOPPING);
        } else {
            AxisLog.w(TAG, "Invalid state transfer: done() on " + videoState);
        }
    }

    public synchronized boolean isPlaying() {
        return getState() == VideoState.PLAYING;
    }

    public synchronized boolean isStopping() {
        return getState() == VideoState.STOPPING;
    }

    public synchronized boolean isStopped() {
        return getState() == VideoState.STOPPED;
    }

    public synchronized boolean isStarting() {
        return getState() == VideoState.STARTING;
    }

    public synchronized void notifyNewTimestampInMicroseconds(final long newTimestampInMicros) {
        // Stored at once on the calling thread, while the play offset below is computed later on
        // the main thread.
        this.masterTimestampInMicros = newTimestampInMicros;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Example: a first call with 5,000,000 records the start and leaves the offset at
                // 0; a later 7,500,000 gives an offset of 2,500,000.
                if (firstTimestamp) {
                    firstTimestamp = false;
                    startTimeInMicros = newTimestampInMicros;
                } else {
                    playOffsetInMicros = newTimestampInMicros - startTimeInMicros;
                }
                AxisLog.v(TAG, "playOffsetInSec=" + playOffsetInMicros / 1e6f);

                for (OnTimeChangedListener l : timeListeners) {
                    l.onTimeChanged(newTimestampInMicros);
                }
            }
        });
    }

    public long getMasterTimestampInMicros() {
        return masterTimestampInMicros;
    }

    public synchronized void addOnStateChangedListener(OnStateChangedListener l) {
        stateListeners.add(l);
    }

    public synchronized void addOnTimeChangedListener(OnTimeChangedListener l) {
        timeListeners.add(l);
    }

    public synchronized void clearListeners() {
        AxisLog.d(TAG, "Clearing listeners. Id: " + id);
        stateListeners.clear();
        timeListeners.clear();
    }

    public String getId() {
        return id;
    }

    /**
     * The flag is set on the calling thread before listeners are notified through the main thread.
     */
    public void renderingStarted() {
        renderingStarted = true;
        sendRenderingStarted();
    }

    public boolean isRenderingStarted() {
        return renderingStarted;
    }


    /**
     * Example: a millisecond time ending in 98765 yields the id "98765".
     */
    private String generateIdThatIsSomewhatUnique() {
        String ms = String.valueOf(System.currentTimeMillis());
        // Last five digits of the millisecond time, so ids repeat every 100 seconds
        return ms.substring(ms.length() - 5);
    }

    /**
     * Checks only registered clients; acknowledgements from unregistered types are stored but
     * ignored.
     */
    private synchronized boolean isStateAcknowledgedByAll() {
        for (ThreadClient tc : registeredClients) {
            if (acknowlegedState.get(tc) == null) {
                return false;
            }
        }
        return true;
    }

    private synchronized void clearAcknowledge() {
        acknowlegedState.clear();
    }

    private synchronized void sendState(final VideoState newState) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener l : stateListeners) {
                    l.onStateChanged(newState);
                }
            }
        });
    }

    private synchronized void sendError(final Error error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener l : stateListeners) {
                    AxisLog.d(TAG, "videoController: id" + id + " sending error.");
                    l.onError(error);
                }
            }
        });
    }

    private synchronized void sendRenderingStarted() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener l : stateListeners) {
                    l.onRenderingStarted();
                }
            }
        });
    }

    /**
     * Acknowledgements are cleared on every change, so those given for the old state never count
     * toward the new one.
     */
    private synchronized void setState(VideoState newState) {
        AxisLog.d(TAG, "videoController: id=" + id + " oldVideoState=" + videoState + ", newVideoStart=" + newState);
        videoState = newState;
        clearAcknowledge();
        sendState(newState);
    }

    private synchronized void runOnMain(Runnable runnable) {
        // Run runnable directly if we are already on main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // On the main thread, listeners run inline while this controller's lock is held, so a
            // listener calling back into it re-enters the same lock.
            runnable.run();
        } else {
            // Off the main thread, listeners run after this call returns and may see a state that
            // has since changed; state listeners get the value captured when posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}

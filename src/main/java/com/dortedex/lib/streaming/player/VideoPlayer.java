package com.dortedex.lib.streaming.player;

import android.support.annotation.NonNull;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.OnTimeChangedListener;
import com.dortedex.lib.streaming.internal.StreamingManager;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.TextureViewSurfaceProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A video player for streams. Use this class instead of {@link VideoController} if you want
 * an easier to use but less customizable player.
 *
 * <h3>Creation</h3>
 * Use one of the constructors to create the player. Call {@link #startStreamAsync(StreamRequest)}
 * to start a video stream. You do not need to surround these calls with any observers etc. but
 * you may.
 * <pre>
 * {@code
 * SurfaceProvider surfaceProvider = //Get from somewhere
 * VideoPlayer player = new VideoPlayer(surfaceProvider)
 * StreamRequest request = //Create a request
 * player.startStreamAsync(request);
 * //The player changes state asynchronously after the above call returns
 * }
 * </pre>
 *
 * <h3>Observing state/time changes</h3>
 * There are four different listeners:
 *
 * <ul>
 *     <li>{@link StateChangedListener} - Observe this to check when the player changes state.
 *     The states can be seen in the enum {@link VideoPlayerState}.
 *     </li>
 *     <li>{@link ErrorListener} - Observe this if you want to know when various errors occur. The
 *     different possible errors can be seen in the enum {@link VideoPlayerError}.
 *     </li>
 *     <li>{@link WarningListener} - Observe this if you want to know when various warnings occur.
 *     The different possible warnings can be seen in the enum {@link VideoPlayerWarning}.
 *     </li>
 *     <li>{@link TimeChangedListener} - Called with the latest received presentation timestamp
 *     in microseconds received from the stream.
 *     </li>
 * </ul>
 *
 * See also: {@link #getState()}, {@link #getStreamStopReason()} and {@link #getError()}
 *
 * <h3>Controlling the stream</h3>
 * You should start and stop the stream by calling {@link #startStreamAsync(StreamRequest)} and
 * {@link #stopStreamAsync()}.
 */
@SuppressWarnings("unused")
public class VideoPlayer {
    /**
     * With a core and maximum size of one, all commands run on a single worker thread in
     * submission order, never concurrently. The worker ends after this long idle, so a player that
     * is no longer used leaves no thread behind; the next command starts a new one.
     */
    private static final long KEEP_ALIVE_TIME = 1000L;
    private static final int MINIMUM_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;

    /**
     * Possible reasons why a stream stopped.
     */
    public enum StreamStopReason {
        /**
         * The stream ended.
         */
        END_REACHED,
        /**
         * A fatal error occurred.
         */
        ERROR,
        /**
         * Stop was called.
         */
        STOP_CALLED,
        /**
         * Stream has not started yet.
         */
        NOT_STARTED,
        /**
         * Stream has not stopped yet.
         */
        NOT_STOPPED
    }

    public interface StateChangedListener {
        /**
         * Called when the player changes state.
         * @param newState the new state of the player
         */
        void onStateChanged(VideoPlayerState newState);
    }

    public interface ErrorListener {
        /**
         * Called when the player encounters errors reported by the video controller.
         * @param error error that occurred
         */
        void onError(VideoPlayerError error);
    }

    public interface WarningListener {
        /**
         * Called when the player receives a warning from the video controller.
         * @param warning warning received from the video controller for this player, may be
         *                <code>null</code> if the warning is not known to the player
         */
        void onWarning(VideoPlayerWarning warning);
    }

    public interface TimeChangedListener {
        /**
         * Called when the presentation timestamp changes.
         * @param presentationTimestampMicros timestamp in microseconds received from the stream.
         */
        void onPresentationTimestampChanged(long presentationTimestampMicros);
    }

    private class StartStreamRunnable implements Runnable {
        private final StreamRequest request;

        private StartStreamRunnable(StreamRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            synchronized (VideoPlayer.this) {
                AxisLog.d("Executing player command: " + this);
                eventStartTimestampMillis = request.getEventStartTimeInMillis();
                presentationTimestampMicros = 0;
                // Both steps happen under the player lock, so controller callbacks cannot
                // interleave. The listeners are attached before the current controller state is
                // applied.
                videoController = streamingManager.startStreamAsync(request);
                setupVideoControllerListeners();
            }
        }

        @Override
        public String toString() {
            return "StartStreamRunnable{" +
                    "request=" + request +
                    '}';
        }
    }

    private class StopStreamRunnable implements Runnable, StateChangedListener {
        @Override
        public void run() {
        synchronized (VideoPlayer.this) {
            AxisLog.d("Executing player command: " + this);
            if (getState() == VideoPlayerState.STOPPED) {
                AxisLog.v("Player already stopped, done");
                return;
            }
            // Registered before stopping so that the state change to STOPPED cannot arrive before
            // this command is listening for it.
            addStateChangedListener(StopStreamRunnable.this);
            try {
                streamingManager.resetBuffers();
                // The controller is stopped only while it is starting or playing. In any other
                // state this command waits for the controller to reach STOPPED through its own
                // transitions.
                if (videoController != null && (videoController.isStarting()
                        || videoController.isPlaying())) {
                    streamingManager.stopFFmpegStream();
                    videoController.stop();
                }
                // wait() releases the player monitor, which lets the synchronized controller
                // callbacks run setState. The loop rechecks the state because a notify comes for
                // every state change, not only STOPPED.
                while (getState() != VideoPlayerState.STOPPED) {
                    AxisLog.v("Not stopped yet, waiting");
                    try {
                        VideoPlayer.this.wait();
                    } catch (InterruptedException e) {
                        // We can ignore this exception
                    }
                }
            } finally {
                // Runs even if a stop call throws, so this command never remains registered as a
                // listener.
                removeStateChangedListener(StopStreamRunnable.this);
            }
            AxisLog.v("Player stopped");
        }
        }

        @Override
        public void onStateChanged(VideoPlayerState newState) {
            synchronized (VideoPlayer.this) {
                // Only the single worker thread ever waits on the player monitor, so notify() is
                // enough.
                VideoPlayer.this.notify();
            }
        }

        @Override
        public String toString() {
            return "StopStreamRunnable{}";
        }
    }

    private VideoPlayerState state = VideoPlayerState.STOPPED;
    private StreamStopReason streamStopReason = StreamStopReason.NOT_STARTED;
    private VideoPlayerError error = null;
    private long eventStartTimestampMillis;
    private long presentationTimestampMicros;

    private final Object runnableQueueLock = new Object();
    private final ThreadPoolExecutor commandQueue;

    /**
     * Copy-on-write lists let a listener be added or removed while a notification is iterating.
     * Adding the same listener twice makes it called twice.
     */
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<WarningListener> warningListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final StreamingManager streamingManager;

    private VideoController videoController;

    private final OnStateChangedListener videoControllerStateListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(VideoState state) {
            // Reads the videoController field when the callback fires, which is the most recently
            // started controller.
            updateStateFromVideoControllerState(state, videoController.isRenderingStarted());
        }

        @Override
        public void onError(VideoController.Error error) {
            handleVideoControllerError(error);
        }

        @Override
        public void onWarning(VideoController.Warning warning) {
            handleVideoControllerWarning(warning);
        }

        @Override
        public void onRenderingStarted() {
            handleVideoControllerRenderingStarted();
        }
    };

    private final OnTimeChangedListener videoControllerTimeListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(long presentationTimestampMicros) {
            handleVideoControllerTimeChanged(presentationTimestampMicros);
        }
    };

    /**
     * @param surfaceProvider shall not be <code>null</code>.
     *                        Use one of the constructors in the different implementations, for
     *                        example {@link TextureViewSurfaceProvider}.
     */
    public VideoPlayer(SurfaceProvider surfaceProvider) {
        commandQueue = new ThreadPoolExecutor(MINIMUM_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        commandQueue.allowCoreThreadTimeOut(true);
        streamingManager = new StreamingManager(surfaceProvider);
    }

    /**
     * @param textureView is used to set up the internal video surface. Should not be
     *                      <code>null</code>.
     */
    public VideoPlayer(TextureView textureView) {
        this(new TextureViewSurfaceProvider(textureView));
    }

    /**
     * Asynchronously starts the stream with given stream request. The stream will not start
     * instantly, you should wait until {@link #getState()} is {@link VideoPlayerState#PLAYING}.
     * @param request a valid stream request object.
     */
    public void startStreamAsync(StreamRequest request) {
        // The stop command always runs before the start command, so a new stream begins only after
        // the previous one has reached STOPPED.
        enqueue(new StopStreamRunnable(), new StartStreamRunnable(request));
    }

    /**
     * Asynchronously stops stream playback.
     */
    public void stopStreamAsync() {
        enqueue(new StopStreamRunnable());
        // Set on the caller's thread right away, not when the stop runs. A later STARTING or DONE
        // from the controller overwrites it.
        streamStopReason = StreamStopReason.STOP_CALLED;
    }

    /**
     * @return current state
     * @see VideoPlayerState
     */
    public synchronized VideoPlayerState getState() {
        return state;
    }

    /**
     * @return StreamStopReason#NOT_STOPPED if current state is not STOPPING or STOPPED or
     * otherwise the reason why the player is stopped. The reason may be any of the values in the
     * StreamStopReason enum.
     * @see StreamStopReason
     */
    public synchronized StreamStopReason getStreamStopReason() {
        // The stored reason is reported only while STOPPING or STOPPED; in every other state the
        // result is NOT_STOPPED.
        if (getState() == VideoPlayerState.STOPPING || getState() == VideoPlayerState.STOPPED) {
            return streamStopReason;
        }
        return StreamStopReason.NOT_STOPPED;
    }

    /**
     * @return the last error reported by the player, may be <code>null</code>.
     */
    public synchronized VideoPlayerError getError() {
        return error;
    }

    /**
     * @return the last received presentation (remote/event time) timestamp in microseconds.
     */
    public synchronized long getPresentationTimestampMicros() {
        return presentationTimestampMicros;
    }

    /**
     * Get the play offset of the stream in milliseconds.
     *
     * @return the stream time in milliseconds
     */
    public synchronized long getElapsedTimeInMillis() {
        // videoController is null until the first start command has run; 0 is returned until then.
        if (videoController == null) {
            return 0;
        }
        return (videoController.getPlayOffsetInMicros() / 1000);
    }

    /**
     * Get the event timestamp based on the event start timestamp of the stream request and the
     * last received presentation timestamp. If no event start timestamp is set, the system time
     * is returned.
     *
     * @return the current timestamp in milliseconds
     */
    public synchronized long getCurrentTimestampMillis() {
        // Zero or a negative start time falls back to the wall clock. Example: a start of 1000000
        // ms and a timestamp of 2500000 µs give 1002500 ms.
        if (eventStartTimestampMillis > 0) {
            return eventStartTimestampMillis + presentationTimestampMicros / 1000;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * @param audioOn pass <code>true</code> to turn audio on or <code>false</code> to turn it off
     */
    public synchronized void setAudioOn(boolean audioOn) {
        streamingManager.setAudioOn(audioOn);
    }

    /**
     * @return <code>true</code> if audio is on or <code>false</code> if it is off.
     */
    public synchronized boolean isAudioOn () {
        return streamingManager.isAudioOn();
    }

    /**
     * @param listener Callback to be called when the player changes state.
     */
    public void addStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.add(listener);
    }

    /**
     * @param listener to be removed.
     */
    public void removeStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    /**
    * @param listener Callback to be called when errors occur.
    */
    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * @param listener to be removed.
     */
    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * @param listener Callback to be called when warnings occur.
     */
    public void addWarningListener(WarningListener listener) {
        warningListeners.add(listener);
    }

    /**
     * @param listener to be removed.
     */
    public void removeWarningListener(WarningListener listener) {
        warningListeners.remove(listener);
    }

    /**
     * @param listener Callback to be called when the presentation timestamp changes.
     */
    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    /**
     * @param listener to be removed.
     */
    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
   }

    private synchronized void setState(VideoPlayerState newState) {
        // Setting the same state twice does nothing, so listeners hear only real changes. They are
        // called while the player lock is held, on the thread that reported the change.
        if (state == newState) {
            return;
        }
        AxisLog.d("Changing player state "+state+" -> "+newState);
        state = newState;
        for (StateChangedListener listener : stateChangedListeners) {
            listener.onStateChanged(newState);
        }
    }

    private synchronized void notifyError(VideoPlayerError error) {
        AxisLog.e("Error on video player: "+error);
        for (ErrorListener listener : errorListeners) {
            listener.onError(error);
        }
    }

    private synchronized void notifyWarning(VideoPlayerWarning warning) {
        for (WarningListener listener : warningListeners) {
            listener.onWarning(warning);
        }
    }

    private synchronized void notifyTimeChanged(long presentationTimestampMicros) {
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onPresentationTimestampChanged(presentationTimestampMicros);
        }
    }

    private synchronized void setupVideoControllerListeners() {
        // The state is taken from the rendering flag as well, so a controller that is already
        // rendering maps straight to PLAYING.
        videoController.addOnStateChangedListener(videoControllerStateListener);
        videoController.addOnTimeChangedListener(videoControllerTimeListener);
        updateStateFromVideoControllerState(videoController.getState(),
                videoController.isRenderingStarted());
    }

    private synchronized void handleVideoControllerTimeChanged(long presentationTimestampMicros) {
        this.presentationTimestampMicros = presentationTimestampMicros;
        notifyTimeChanged(presentationTimestampMicros);
    }

    private synchronized void handleVideoControllerRenderingStarted() {
        AxisLog.v("Rendering has started");
        updateStateFromVideoControllerState(videoController.getState(),
                videoController.isRenderingStarted());
    }

    private synchronized void updateStateFromVideoControllerState(VideoState videoState,
                                                                  boolean renderingStarted) {
        AxisLog.v("Controller state is "+videoState+", rendering has " +
                (renderingStarted ? "" : "not ") + "started");
        switch (videoState) {
            // The end of a stream is reported as STOPPING with END_REACHED; the STOPPED state
            // comes later from the controller.
            case DONE:
                streamStopReason = StreamStopReason.END_REACHED;
                setState(VideoPlayerState.STOPPING);
                break;
            case STARTING:
                // A new start clears the previous error and stop reason.
                error = null;
                streamStopReason = StreamStopReason.NOT_STOPPED;
                setState(VideoPlayerState.STARTING);
                break;
            case PLAYING:
                // The controller can be playing before the first frame is rendered; the player
                // stays STARTING until handleVideoControllerRenderingStarted re-evaluates.
                if (renderingStarted) {
                    setState(VideoPlayerState.PLAYING);
                } else {
                    setState(VideoPlayerState.STARTING);
                }
                break;
            case STOPPING:
                setState(VideoPlayerState.STOPPING);
                break;
            case STOPPED:
                setState(VideoPlayerState.STOPPED);
                break;
        }
    }

    private synchronized void handleVideoControllerError(VideoController.Error videoControllerError) {
        AxisLog.v("Video controller error: "+videoControllerError);
        switch (videoControllerError) {
            case OPENING_STREAM:
            case CONFIGURING_MEDIA_CODEC:
                error = VideoPlayerError.UNSUPPORTED_MEDIA;
                break;
            case OPENING_STREAM_TIMEOUT:
                error = VideoPlayerError.STREAM_SETUP_TIMEOUT;
                break;
            case RENDER_TIMEOUT:
                error = VideoPlayerError.RENDER_TIMEOUT;
                break;
            case OPENING_FFMPEG_STREAM:
                error = VideoPlayerError.FFMPEG_STREAM_OPEN;
                break;
            case READING_STREAM:
                error = VideoPlayerError.STREAM_READ;
                break;
            // An unmapped error leaves the previous value in error, and listeners receive that
            // value, which may be null.
            default:
                AxisLog.e("Unexpected error received from video controller: "+videoControllerError);
                break;
        }
        streamStopReason = StreamStopReason.ERROR;
        notifyError(error);
        // A setup timeout also stops the stream; other errors leave stopping to the controller.
        if (videoControllerError == VideoController.Error.OPENING_STREAM_TIMEOUT) {
            streamingManager.stopFFmpegStream();
            videoController.stop();
        }
    }

    private synchronized void handleVideoControllerWarning(VideoController.Warning videoControllerWarning) {
        AxisLog.v("Video controller warning: " + videoControllerWarning);
        // Any warning other than FIRST_I_FRAME_LOST reaches listeners as null.
        notifyWarning(videoControllerWarning == VideoController.Warning.FIRST_I_FRAME_LOST ?
                VideoPlayerWarning.FIRST_I_FRAME_LOST : null);
    }

    /**
     * Clears commands that have not started yet, so only the latest request takes effect; a
     * command already running on the worker is not cancelled. The lock keeps each batch together
     * in the queue when two callers enqueue at the same time.
     */
    private void enqueue(@NonNull Runnable... runnables) {
        synchronized (runnableQueueLock) {
            commandQueue.getQueue().clear();
            for (Runnable r : runnables) {
                AxisLog.v("Placing player command on queue: " + r);
                commandQueue.execute(r);
            }
        }
    }
}

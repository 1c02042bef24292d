package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.TimeoutTask;

/**
 * Thread class for Video/Audio streaming. All classes handling RTSP or HTTP streaming is derived from this class.
 */
public abstract class AbstractClient extends Thread {
    private static final String TAG = AbstractClient.class.getSimpleName();

    protected final VideoController videoController;
    protected VideoController.ThreadClient threadClient;
    private boolean isRunning = true;

    private static final int OPEN_STREAM_TIMEOUT_MILLIS = 30 * 1000;

    /** If nothing happens in this time in setup, inform user about error and exit. */
    private TimeoutTask setupTimeoutTask =
            new TimeoutTask(
                    "SetupTimeoutTask",
                    new Runnable() {
                        @Override
                        public void run() {
                            videoController.error(VideoController.Error.OPENING_STREAM_TIMEOUT);
                            AxisLog.e(TAG, "Setup timer timed out.");
                        }
                    },
                    OPEN_STREAM_TIMEOUT_MILLIS);

    /**
     * Registering here, before run() starts, makes the controller wait for this client's
     * acknowledgement on every state transition.
     */
    public AbstractClient(VideoController videoController, VideoController.ThreadClient threadClient) {
        this.videoController = videoController;
        this.threadClient = threadClient;
        videoController.register(threadClient);
    }

    @Override
    public void run() {
        AxisLog.d(TAG, this.threadClient + " started.");
        setName(this.threadClient.toString());

        setupTimeoutTask.setName("SetupTimeoutTask - " + threadClient);
        // If clientSetup() blocks longer than 30 seconds, OPENING_STREAM_TIMEOUT is reported,
        // which stops the controller. The timer is stopped when setup returns, whether or not
        // setup succeeded.
        setupTimeoutTask.start();

        clientSetup();

        setupTimeoutTask.stop();

        // Polls the state without sleeping in PLAYING and STOPPED. The loop ends only after this
        // thread has handled STOPPING.
        while (isRunning) {
            switch (videoController.getState()) {
                case STARTING: {
                    AxisLog.d(TAG, "PLAYING in " + this.threadClient.toString());
                    // Acknowledged before clientPlay() blocks, because the controller moves to
                    // PLAYING only after every registered client acknowledged STARTING.
                    videoController.acknowledgeNewState(this.threadClient);
                    clientPlay();
                    AxisLog.d(TAG, "Playing Completed for " + this.threadClient.toString());
                    clientDone();
                    break;
                }
                case PLAYING:
                    break;
                case STOPPING: {
                    AxisLog.d(TAG, "STOPPING in " + this.threadClient.toString());
                    // Resources are freed before acknowledging, so the controller reaches STOPPED
                    // only after every client has released its own.
                    isRunning = false;
                    clientStop();
                    videoController.acknowledgeNewState(this.threadClient);
                    AxisLog.d(TAG, "STOPPED in " + this.threadClient.toString());
                    break;
                }
                case STOPPED:
                    break;
            }
        }

        AxisLog.v(TAG, "Thread finished.");
    }

    /**
     * Main function called when a stream is to be started and initialized.
     */
    protected abstract void clientSetup();

    /**
     * Main function called when the media is to start playing.
     */
    protected abstract void clientPlay();

    /**
     * Function called when playing has completed, see {@link com.dortedex.lib.streaming.internal.VideoController#done()}.
     */
    protected void clientDone() {
        AxisLog.d(TAG, "clientDone() for " + threadClient.toString());
        waitForVideoStopping();
    }

    /**
     * Function called when the media has been stopped and resources should be freed.
     */
    protected abstract void clientStop();

    /**
     * When playing has completed we are not allowed to exit clientPlay() until all other threads
     * agree we should stop. This is performed in the videoController, here we do just busy wait.
     */
    private void waitForVideoStopping() {
        // Interrupts are logged and ignored; only the STOPPING state ends the wait.
        while (!videoController.isStopping()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                AxisLog.exception(e);
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Function called when we want to reset the streaming client from inside either video
     * or audio streaming thread.
     * An example would be for streaming over RTSP where the session might timeout and we have to
     * perform full setup for the audio and video clients.
     */
    public void clientReset() {
        // Clients that support a reset must override this.
        throw new UnsupportedOperationException("This method is not overridden.");
    }
}

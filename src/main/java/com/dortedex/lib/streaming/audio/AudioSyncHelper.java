package com.dortedex.lib.streaming.audio;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.TimeoutTask;

/**
 * Shared state between the audio and video threads of the one running stream. Video submission
 * pauses while {@link #isWaitingForAudio()} is true; it is set when video would run ahead of audio
 * and cleared when audio has caught up, when a frame queue is nearly full, or after the buffering
 * timeout.
 */
public class AudioSyncHelper {
    private static final int BUFFERING_TIMEOUT_MILLIS = 2000;

    public interface FirstFrameListener {
        void onGotFirstAudioFrame(long presentationTimeMicros);

        void onGotFirstVideoFrame(long presentationTimeMicros);
    }

    private static volatile boolean hasAudioStream;
    private static volatile boolean waitForAudio;
    private static boolean gotFirstAudioFrame;
    private static final TimeoutTask bufferingTimeoutTask = new TimeoutTask("AudioBufferingTimeout",
            new Runnable() {
                @Override
                public void run() {
                    AxisLog.d("Audio buffering timed out, video no longer waits for audio.");
                    setWaitForAudio(false);
                }
            }, BUFFERING_TIMEOUT_MILLIS);

    private static final FirstFrameListener firstFrameListener = new FirstFrameListener() {
        @Override
        public void onGotFirstAudioFrame(long presentationTimeMicros) {
            synchronized (AudioSyncHelper.class) {
                AxisLog.d("First audio frame at " + presentationTimeMicros + " us");
                gotFirstAudioFrame = true;
                // Video held back until audio arrived may go on; the audio renderer keeps them in
                // step from here.
                setWaitForAudio(false);
            }
        }

        @Override
        public void onGotFirstVideoFrame(long presentationTimeMicros) {
            synchronized (AudioSyncHelper.class) {
                AxisLog.d("First video frame at " + presentationTimeMicros + " us");
                // With audio in the stream, video does not start before the first audio frame. The
                // timeout ends the wait if no audio comes.
                if (hasAudioStream && !gotFirstAudioFrame) {
                    setWaitForAudio(true);
                    startBufferingTimeout();
                }
            }
        }
    };

    public static FirstFrameListener getFirstFrameListener() {
        return firstFrameListener;
    }

    public static boolean hasAudioStream() {
        return hasAudioStream;
    }

    public static void setHasAudioStream(boolean hasAudioStream) {
        AudioSyncHelper.hasAudioStream = hasAudioStream;
    }

    public static boolean isWaitingForAudio() {
        return waitForAudio;
    }

    public static synchronized void setWaitForAudio(boolean waitForAudio) {
        AudioSyncHelper.waitForAudio = waitForAudio;
        if (!waitForAudio) {
            bufferingTimeoutTask.stop();
        }
    }

    /**
     * Forgets the first frames and ends any wait, for a new stream or after the buffers were
     * emptied.
     */
    public static synchronized void resetFrameInfo() {
        gotFirstAudioFrame = false;
        setWaitForAudio(false);
    }

    /**
     * Video waits for audio at most BUFFERING_TIMEOUT_MILLIS from now; a running timeout starts
     * over.
     */
    public static void startBufferingTimeout() {
        bufferingTimeoutTask.start();
    }
}

/*
 * Drives one playback session backed by FFmpegMediaExtractor. Setup opens the stream through the
 * extractor, whose own thread fills a frame queue, and then starts a video submitter and an audio
 * submitter that share that extractor. clientPlay drains the queue on the calling thread and hands
 * each frame to the matching submitter, passing the end-of-stream frame on through the video side.
 * clientPlay depends on clientSetup having created the extractor and both submitters. The audio
 * flag is kept here until the audio submitter exists, and stopping is signalled both through the
 * controller's stopping state and by cancelling the extractor.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.internal.audio.AudioSubmitterClient;
import com.dortedex.lib.streaming.internal.video.VideoSubmitterClient;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

public class FFmpegClient extends AbstractStreamClient {
    private static final String TAG = FFmpegClient.class.getSimpleName();

    private FFmpegMediaExtractor mediaExtractor;
    /**
     * Set once an end-of-stream frame is read, which ends the play loop; nothing in this class
     * clears it.
     */
    private boolean eof;
    /**
     * Requested audio state, remembered so it can be applied when clientSetup creates the audio
     * submitter later.
     */
    private boolean isAudioOn = true;
    private boolean enableNativeDebug;

    private VideoSubmitterClient videoSubmitter;
    private AudioSubmitterClient audioSubmitter;

    public FFmpegClient(VideoController videoController, Surface surface, StreamRequest streamRequest) {
        super(videoController, surface, streamRequest, VideoController.ThreadClient.FFMPEG_CLIENT);
        this.enableNativeDebug = streamRequest.nativeDebugEnabled();
    }

    /**
     * Cancels the extractor without closing it, then resets both submitters; either submitter may
     * still be null if setup has not got that far.
     */
    public void stopStream() {
        if (mediaExtractor != null) {
            AxisLog.d(TAG,"Closing media extractor.");
            mediaExtractor.cancel();
        }
        resetBuffers();
    }

    public void resetBuffers() {
        if (videoSubmitter != null) {
            videoSubmitter.clientReset();
        }
        if (audioSubmitter != null) {
            audioSubmitter.clientReset();
        }
    }

    /**
     * Synchronized with isAudioOn so the stored flag and the submitter's flag are read and written
     * under the same lock.
     */
    public synchronized void setAudioOn(boolean isAudioOn) {
        this.isAudioOn = isAudioOn;
        if (audioSubmitter != null) {
            audioSubmitter.setAudioOn(isAudioOn);
        }
    }

    public synchronized boolean isAudioOn() {
        // Before setup creates the audio submitter this returns the stored flag; after that, the
        // submitter's own state is the answer.
        return audioSubmitter == null ? isAudioOn : audioSubmitter.isAudioOn();
    }

    @Override
    protected void clientStop() {
        if (mediaExtractor != null) {
            AxisLog.d(TAG,"Closing media extractor.");
            mediaExtractor.cancel();
            mediaExtractor.closeStream();
            AxisLog.d(TAG,"Clearing media extractor frame buffer.");
            mediaExtractor.release();
        }
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup FFmpeg Client");

        mediaExtractor = new FFmpegMediaExtractor();

        // Closing the stream when the controller reports STOPPED also sets the extractor's
        // cancelled flag, which ends its producer loop.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                if (state == VideoState.STOPPED) {
                    mediaExtractor.cancel();
                    mediaExtractor.closeStream();
                }
            }
        });

        if(enableNativeDebug) {
            mediaExtractor.enableNativeDebug();
        }

        // openStream has already reported the failure or the cancellation to the controller, so
        // setup ends here without creating submitters.
        if (!openStream()) {
            return;
        }

        // A stop may have been requested while openDataSource was retrying, which can take several
        // seconds.
        if (videoController.isStopping()) {
            AxisLog.d(TAG,"Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        AxisLog.i(TAG, "Creating submit threads!");
        videoSubmitter = new VideoSubmitterClient(videoController, surface, request, mediaExtractor);
        audioSubmitter = new AudioSubmitterClient(videoController, surface, request, mediaExtractor);
        // Applies any setAudioOn call that was made before the submitter existed.
        audioSubmitter.setAudioOn(isAudioOn);

        AxisLog.i(TAG, "Starting submit threads!");
        videoSubmitter.start();
        audioSubmitter.start();
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "PLAY started");

        decodingTimeoutTask.start();

        MediaFrame mediaFrame;
        int readFrames = 0;
        do {
            mediaFrame = null;
            // Each readNextFrame waits up to one second, so an empty queue is retried here until a
            // frame arrives or stopping begins. A frame read in that same pass is still handled,
            // but the send loops return at once while stopping.
            while (mediaFrame == null) {
                mediaFrame = mediaExtractor.readNextFrame();
                if (videoController.isStopping()) {
                    mediaExtractor.cancel();
                    break;
                }

                if (mediaFrame == null) {
                    AxisLog.v(TAG, "No frame read from queue. Queue is empty.");
                }
            }

            // Null here only when stopping cut the wait short.
            if (mediaFrame == null) {
                break;
            }

            readFrames++;

            // Each forwarded frame resets the timeout task; a frame of any other type or status is
            // counted but not forwarded.
            if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
                AxisLog.v(TAG, "AUDIO_FRAME:" +
                                "ts: " + mediaFrame.getTimeStamp()
                );
                decodingTimeoutTask.reset();
                sendAudioFrame(mediaFrame);
            } else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                AxisLog.v(TAG, "VIDEO_FRAME:" +
                                "ts: " + mediaFrame.getTimeStamp()
                );
                decodingTimeoutTask.reset();
                sendVideoFrame(mediaFrame);
            } else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_UNKNOWN && mediaFrame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                AxisLog.v(TAG, "EOF_FRAME:" +
                                "ts: " + mediaFrame.getTimeStamp()
                );
                eof = true;
                // the EOF frame is passed on through the video submitter
                decodingTimeoutTask.reset();
                sendVideoFrame(mediaFrame);
            }
        }
        while(!eof && !videoController.isStopping());
        decodingTimeoutTask.stop();
        AxisLog.d(TAG, "Done reading from stream. Handled " + readFrames + " frames.");
    }

    /**
     * Keeps calling addMediaFrame until it returns true, spinning while the submitter refuses the
     * frame, and gives up once stopping begins so the play thread can exit.
     */
    private void sendVideoFrame(MediaFrame mediaFrame) {
        boolean frameSent = false;
        while(!videoController.isStopping() && !frameSent) {
            frameSent = videoSubmitter.addMediaFrame(mediaFrame);
        }
    }

    private void sendAudioFrame(MediaFrame mediaFrame) {
        boolean frameSent = false;
        while(!videoController.isStopping() && !frameSent) {
            frameSent = audioSubmitter.addMediaFrame(mediaFrame);
        }
    }

    private boolean openStream() {
        // The target time is logged in whole seconds, so 12500 ms shows as 12s.
        AxisLog.d(TAG,"Opening stream with offset " + request.getTargetTimeInMillis() / 1000L + "s");
        // A false result with the extractor cancelled is treated as a requested stop; any other
        // false result is reported as an opening error and the extractor is cancelled.
        if (!mediaExtractor.openDataSource(request, true, true)) {
            if (mediaExtractor.isCancelled()) {
                AxisLog.d(TAG, "Stream opening was cancelled.");
                videoController.stop();
            } else {
                AxisLog.d(TAG, "Opening of stream failed.");
                videoController.error(VideoController.Error.OPENING_FFMPEG_STREAM);
                mediaExtractor.cancel();
            }
            return false;
        }

        AxisLog.d(TAG,"Opened stream.");
        return true;
    }
}

/*
 * Feeds compressed video frames into a MediaCodec decoder and starts the render thread that drains
 * the decoder's output. clientSetup builds the decoder from the extractor's format, starts it,
 * launches a VideoRenderingClient on the same codec and caches the input buffers; on a failure or
 * a stop it aborts, cancelling the extractor. addMediaFrame puts frames into a bounded queue and
 * reports the first timestamped frame to AudioSyncHelper, while clientPlay polls that queue and
 * hands each frame to decodeVideo. clientStop joins the render thread before releasing the
 * decoder, and clientReset empties the queue.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.MediaCodecConfigurator;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaFormatFactory;
import com.dortedex.lib.streaming.internal.ffmpeg.InvalidCodecException;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This client handles submission of video frames to MediaCodec.
 */
public class VideoSubmitterClient extends AbstractStreamClient {
    private static final String TAG = VideoSubmitterClient.class.getSimpleName();

    /**
     * A 40 ms bound on both poll and offer, so neither side blocks long without rechecking its
     * state.
     */
    private static final int TIMEOUT_QUEUE_MILLIS = 40;
    private static final int VIDEO_SUBMIT_QUEUE_SIZE = 400;

    /**
     * When more than 400 - 200 = 200 frames are queued, video stops waiting for audio so the queue
     * can drain.
     */
    private static final int VIDEO_QUEUE_SIZE_MARGIN = 200;

    private MediaCodec videoDecoder;
    private ByteBuffer[] inputBuffers;
    /**
     * Holds a dequeued input slot; when useNextInputBuffer is false, decodeVideo reuses this index
     * instead of dequeuing another.
     */
    private int inputBufferIndex = NO_BUFFER_CURRENTLY_AVAILABLE;
    private boolean useNextInputBuffer = true;
    private boolean eof = false;
    /**
     * Stays false until the first frame with status 1 arrives; frames before it are dropped.
     */
    private boolean isConfigDataSet = false;
    private int frameCount = 0;
    /**
     * Length of the last frame copied in, reused as the sample size when a frame carries no data.
     */
    private int sampleSize = -1;

    private VideoRenderingClient videoRenderingClient;
    private BlockingQueue<MediaFrame> mediaFrameQueue = new ArrayBlockingQueue<>(VIDEO_SUBMIT_QUEUE_SIZE);

    private FFmpegMediaExtractor mediaExtractor;

    /**
     * Cleared by clientReset so the first timestamped frame after a reset is reported to audio
     * sync again.
     */
    private boolean firstFrameSubmitted;

    public VideoSubmitterClient(VideoController videoController, Surface surface,
                                StreamRequest request, FFmpegMediaExtractor mediaExtractor) {
        super(videoController, surface, request, VideoController.ThreadClient.VIDEO_SUBMITTER_CLIENT);
        this.mediaExtractor = mediaExtractor;
    }

    @Override
    protected void clientSetup() {
        try {
            videoDecoder = createVideoDecoder(mediaExtractor);
        } catch (IllegalStateException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.d(TAG, "Could not create video decoder." + e);
            mediaExtractor.cancel();
            return;
        } catch (IllegalArgumentException e) {
            // An argument error while building the format or codec is reported as a stream-opening
            // problem rather than a codec one.
            videoController.error(VideoController.Error.OPENING_STREAM);
            AxisLog.d(TAG, "Could not create video decoder." + e);
            mediaExtractor.cancel();
            return;
        } catch (InvalidCodecException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.d(TAG, "Invalid codec, no matching hw codec found in the system." + e);
            mediaExtractor.cancel();
            return;
        }

        // Stop is rechecked between the slow setup steps so a stop requested meanwhile cancels the
        // extractor before the next step begins.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        if (videoDecoder == null) {
            AxisLog.d(TAG, "Could not create media codec.");
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            mediaExtractor.cancel();
            return;
        }

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        try {
            videoDecoder.start();
        } catch (IllegalStateException e) {
            AxisLog.d(TAG, "Failed to start mediaCodec. " + e.getMessage());
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            mediaExtractor.cancel();
            return;
        }

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        // Created only after start(), because the render client immediately begins dequeuing
        // output from this codec.
        videoRenderingClient = new VideoRenderingClient(videoController, videoDecoder, request);
        AxisLog.i(TAG, "Starting rendering thread!");
        videoRenderingClient.start();

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        try {
            // Fetched after start(), as MediaCodec requires; decodeVideo indexes this array with
            // each dequeued input index.
            inputBuffers = videoDecoder.getInputBuffers();
        } catch (IllegalStateException e) {
            AxisLog.d(TAG, "Failed to get input buffers . " + e.getMessage());
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            mediaExtractor.cancel();
            return;
        }
    }

    @Override
    protected void clientPlay() {
        decodingTimeoutTask.start();

        // Decode frames until videoController is stopping or an eof frame has been submitted.
        while (!eof && !videoController.isStopping()) {

            // While audio sync holds video back, the loop repeats without polling, so frames
            // accumulate; addMediaFrame lifts the hold once the queue passes 200 frames.
            if (AudioSyncHelper.isWaitingForAudio()) {
                AxisLog.v(TAG, "Video is waiting for audio!");
                continue;
            }

            MediaFrame mediaFrame = null;

            try {
                AxisLog.v(TAG, "Before poll() video submitter queue size: " + mediaFrameQueue.size());
                // The timed poll keeps the loop checking eof and stop; an interruption leaves the
                // frame null and the loop goes on.
                mediaFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }

            if (mediaFrame == null) {
                continue;
            }

            AxisLog.v(TAG, "Decoding video frame.");
            decodeVideo(mediaFrame);
            // Reset after each decoded frame, so decodingTimeoutTask only reports when frames stop
            // arriving.
            decodingTimeoutTask.reset();
        }

        decodingTimeoutTask.stop();
        AxisLog.d(TAG, "Submitted " + frameCount + " video frames.");
    }

    @Override
    protected void clientStop() {
        AxisLog.d(TAG, "Waiting for VideoRenderingClient to finish.");
        if (videoRenderingClient != null) {
            try {
                // Joined before release because the render thread still dequeues and releases
                // output buffers on this decoder.
                videoRenderingClient.join();
            } catch (InterruptedException e) {
                AxisLog.e("Unable to wait for VideoRenderingClient.");
            }
        }
        if (videoDecoder != null) {
            AxisLog.d(TAG, "Releasing video decoder.");
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    @Override
    public void clientReset() {
        mediaFrameQueue.clear();
        firstFrameSubmitted = false;
    }

    private MediaCodec createVideoDecoder(FFmpegMediaExtractor ffmpegMediaExtractor)
            throws InvalidCodecException {
        AxisLog.d("Creating decoder for " + ffmpegMediaExtractor.getVideoCodecName());
        // Stores the format in the inherited mediaFormat field before the codec is built from it,
        // passing the request's resolution to the factory.
        mediaFormat = new FFmpegMediaFormatFactory().createMediaFormat(ffmpegMediaExtractor, request.getResolution());
        return createMediaCodec(mediaFormat);
    }

    private void decodeVideo(MediaFrame mediaFrame) {
        boolean endOfDecodeOuterLoop = false;

        // Repeats until the frame is handed to the codec, dropped, or a stop or error ends it;
        // with no input buffer available it loops back to dequeue again.
        while (!endOfDecodeOuterLoop) {

            // Skipped when the previous pass kept its input buffer, so that held index is filled
            // this time.
            if (useNextInputBuffer) {
                try {
                    inputBufferIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_DEQUEUE_INPUT_MICROS);
                } catch (IllegalStateException e) {
                    videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                    AxisLog.d(TAG, "Video decoder crashed. Illegal state.");
                    return;
                }
            }

            if (inputBufferIndex == NO_BUFFER_CURRENTLY_AVAILABLE) {
                if (!videoController.isStopping()) {
                    // User still waits for the video; again trying to dequeue an input buffer in the outer loop.
                    AxisLog.v(TAG, "Failed to dequeue input buffer");
                    continue;
                } else {
                    // User is stopping video, and we have not been able to dequeue an input buffer so break out of the outer loop.
                    mediaExtractor.cancel();
                    break;
                }
            } else {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();

                if (!videoController.isStopping()) {
                    int frameFlag = mediaFrame.getMediaStatus();
                    // An EOF frame sets eof, which ends clientPlay's loop and sends
                    // NO_MORE_SAMPLES as the size; a status below MEDIASTATUS_MEDIASTATE_OK
                    // reports READING_STREAM and returns without submitting.
                    if (frameFlag == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                        AxisLog.d(TAG, "EOF reached.");
                        ((Buffer) inputBuffer).clear();
                        eof = true;
                    } else if (frameFlag < MediaFrame.MEDIASTATUS_MEDIASTATE_OK) {
                        videoController.error(VideoController.Error.READING_STREAM);
                        AxisLog.d(TAG, "Error in stream:" + frameFlag);
                        break;
                    }

                    if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                        AxisLog.v(TAG, "VIDEO_FRAME:ts: " + mediaFrame.getTimeStamp());
                    }

                    byte[] frameData = mediaFrame.getFrameData();
                    long presentationTimeInMicroseconds = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);

                    if (frameData != null) {
                        if (!isConfigDataSet) {

                            // Status 1 marks the start of an I-frame.
                            if (frameFlag != 1) {
                                videoController.sendWarning(VideoController.Warning.FIRST_I_FRAME_LOST);
                                AxisLog.d(TAG, "P-FRAME BEFORE I-FRAME, FLAG: " + frameFlag);
                                useNextInputBuffer = false;
                                decodingTimeoutTask.reset();
                                endOfDecodeOuterLoop = true;
                                continue;
                            }

                            AxisLog.d(TAG, "FIRST I-FRAME.");

                            // Set codec parameters
                            MediaCodecConfigurator mediaCodecConfigurator = new MediaCodecConfigurator();
                            // Done once, on the first I-frame, passing its data together with the
                            // extractor's codec configuration parameters before the data is copied
                            // into the input buffer.
                            mediaCodecConfigurator.addH264ParametersToFrameData(frameData, mediaExtractor.getVideoCodecConfigurationParameters());

                            isConfigDataSet = true;
                        }

                        try {
                            // A frame larger than the codec's input buffer throws
                            // BufferOverflowException and is reported as a codec configuration
                            // error.
                            inputBuffer.put(frameData);
                        } catch (BufferOverflowException e) {
                            AxisLog.d(TAG, "Too large buffer read:" + frameData.length);
                            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                            break;
                        }
                        sampleSize = frameData.length;
                    }

                    AxisLog.v(TAG, "Decoding, flags:" + frameFlag);

                    // The return value decides whether the next call dequeues a fresh input buffer
                    // or reuses this index.
                    useNextInputBuffer = decodeFrame(inputBufferIndex, eof ? NO_MORE_SAMPLES : sampleSize, frameFlag, presentationTimeInMicroseconds);

                    endOfDecodeOuterLoop = true;
                } else {
                    // A stop after an input buffer was dequeued leaves that buffer unfilled and
                    // cancels the extractor.
                    mediaExtractor.cancel();
                    break;
                }
                frameCount++;
            }
        }
    }

    public boolean addMediaFrame(MediaFrame mediaFrame) {
        try {
            long sampleTimeMicros = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);

            // Only a frame with a nonzero sample time counts as the first frame, and it is
            // reported once per reset to the audio first-frame listener.
            if (!firstFrameSubmitted && sampleTimeMicros != 0) {
                AudioSyncHelper.getFirstFrameListener().onGotFirstVideoFrame(sampleTimeMicros);
                firstFrameSubmitted = true;
            }

            AxisLog.v(TAG, "Before offer() video submitter queue size: " + mediaFrameQueue.size());
            // Waits up to 40 ms for space; returns false if the queue stays full or the wait is
            // interrupted, and the frame is then not queued.
            boolean ret = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);

            // Example: with 201 frames queued, 201 > 200, so waiting for audio is switched off
            // whether or not this offer succeeded.
            if ((mediaFrameQueue.size() > VIDEO_SUBMIT_QUEUE_SIZE - VIDEO_QUEUE_SIZE_MARGIN)) {
                AxisLog.v(TAG, "Video frame queue is nearly full, size: " + mediaFrameQueue.size());
                AxisLog.v(TAG, "Video should no longer wait for Audio.");
                AudioSyncHelper.setWaitForAudio(false);
            }
            return ret;
        } catch (InterruptedException e) {
            return false;
        }
    }
}

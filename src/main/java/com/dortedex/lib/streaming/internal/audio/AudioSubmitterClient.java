/*
 * Decodes the stream's AAC audio on its own thread and plays it through an AudioRenderingClient
 * that it creates. A reader thread hands frames to addMediaFrame, which puts them into a bounded
 * queue. clientPlay takes frames from that queue, and decodeAudio copies each one into a decoder
 * input buffer stamped with its presentation time. clientSetup must run first: only if
 * setupAudioDecoder succeeds does the play loop run and addMediaFrame queue anything. The first
 * frame after setup or after clientReset is reported to AudioSyncHelper. clientStop waits for the
 * render thread before stopping and releasing the decoder.
 */
package com.dortedex.lib.streaming.internal.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Separate thread that manages the AAC (AV_CODEC_ID_AAC) codec setup and decoding
 */
public class AudioSubmitterClient extends AbstractStreamClient {

    private static final String TAG = AudioSubmitterClient.class.getSimpleName();

    private static final String AUDIO_MP4A_LATM = "audio/mp4a-latm";
    /**
     * Codec id that setupAudioDecoder requires in the stream's AudioParameters before it creates
     * the decoder.
     */
    private static final int AV_CODEC_ID_AAC = 0x15002;
    /**
     * Capacity of mediaFrameQueue, which addMediaFrame also uses to compute the nearly-full
     * threshold.
     */
    private static final int AUDIO_SUBMIT_QUEUE_SIZE = 400;
    /**
     * Longest wait for both poll in clientPlay and offer in addMediaFrame, so an idle play loop
     * rechecks isStopping about every 40 ms.
     */
    private static final int TIMEOUT_QUEUE_MILLIS = 40;
    /** Number of frames to use as a margin from queue capacity for no longer waiting for audio packages. */
    private static final int AUDIO_QUEUE_SIZE_MARGIN = 200;
    /**
     * Created and started in setupAudioDecoder and left null if setup fails, which is why
     * clientStop and clientReset check it.
     */
    private AudioRenderingClient audioRenderingClient;

    private final NativeRtspClient rtspClient;

    /**
     * Created, configured and started in setupAudioDecoder; clientStop stops and releases it and
     * sets it to null.
     */
    private MediaCodec audioDecoder;
    /**
     * Set once in clientSetup; while false, clientPlay returns at once and addMediaFrame accepts
     * frames without queueing them.
     */
    private boolean audioDecoderStarted;
    private FFmpegMediaExtractor mediaExtractor;

    /**
     * Fetched once after the decoder starts; indexes returned by dequeueInputBuffer select the
     * buffer to fill.
     */
    private ByteBuffer[] audioCodecInputBuffers;

    /**
     * A rate's position in this array is the sampling frequency index written into the
     * AudioSpecificConfig, so the order matters; for example 44100 is at index 4.
     */
    private static final int[] SAMPLING_FREQUENCIES = {
            96000,
            88200,
            64000,
            48000,
            44100,
            32000,
            24000,
            22050,
            16000,
            12000,
            11025,
            8000
    };

    // Counting the number of audio frames submitted to the decoder.
    private int frameCount = 0;

    /**
     * Makes sure only the first frame after setup or reset is reported to the first-frame
     * listener; clientReset clears it.
     */
    private boolean firstFrameSubmitted;

    /**
     * When false, clientPlay still drains the queue but drops each frame instead of decoding it.
     */
    private boolean isAudioOn = true;

    /**
     * Hands frames from the reader thread calling addMediaFrame to this client's play thread.
     */
    private BlockingQueue<MediaFrame> mediaFrameQueue =
            new ArrayBlockingQueue<MediaFrame>(AUDIO_SUBMIT_QUEUE_SIZE);

    /**
     * Constructor of class
     *  @param videoController controller thread, should previously be created
     * @param surface         surface where to render the video data coming, should previously be
*                        created
     * @param request         request parameters used at start playback
     * @param mediaExtractor
     */
    public AudioSubmitterClient(VideoController videoController, Surface surface,
            StreamRequest request, FFmpegMediaExtractor mediaExtractor) {
        super(videoController, surface, request, VideoController.ThreadClient.AUDIO_SUBMITTER_CLIENT);
        this.mediaExtractor = mediaExtractor;
        rtspClient = mediaExtractor.getRtspClient();
    }

    /**
     * Allows user to disable audio.
     *
     * @param on
     */
    public void setAudioOn(boolean on) {
        // Setting the same value again does nothing and logs nothing.
        if (isAudioOn == on) {
            return;
        }
        AxisLog.d((on ? "Enabling" : "Disabling") + " audio");
        isAudioOn = on;
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setting up audio submitter :)");
        // The stop state is checked both before and after decoder setup, so a stop during setup
        // cancels the extractor instead of leaving it running.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        audioDecoderStarted = setupAudioDecoder();

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        // AudioSyncHelper is told about the audio stream only after a successful start.
        if (audioDecoderStarted) {
            AudioSyncHelper.setHasAudioStream(true);
        }
    }

    @Override
    protected void clientPlay() {
        // Ends when a stop begins; if the decoder never started, the loop body never runs and only
        // the frame count is logged.
        while (!videoController.isStopping() && audioDecoderStarted) {
            try {
                AxisLog.v(TAG, "Before poll() audio submitter queue size: " + mediaFrameQueue.size());
                MediaFrame audioFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
                // A null frame means the 40 ms poll timed out.
                if (audioFrame != null && isAudioOn) {
                    AxisLog.v(TAG, "Decoding audio frame.");
                    decodeAudio(audioFrame);
                }
            } catch (InterruptedException e) {
                // Re-check the stop condition and poll again.
            }
        }
        AxisLog.d(TAG, "Submitted " + frameCount + " audio frames.");
    }

    @Override
    protected void clientStop() {
        // Joining first means the render thread has finished taking output from this codec before
        // stop and release run.
        AxisLog.d(TAG, "Waiting for AudioRenderClient to finish.");
        if (audioRenderingClient != null) {
            try {
                audioRenderingClient.join();
            } catch (InterruptedException e) {
                AxisLog.e(TAG, "Unable to wait for AudioRenderClient.");
            }
        }

        if (audioDecoder != null) {
            AxisLog.d(TAG, "Stopping audio decoder.");
            audioDecoder.stop();
            AxisLog.d(TAG, "Releasing audio decoder.");
            audioDecoder.release();
            audioDecoder = null;
        }
        // Cleared even when no decoder was set up.
        AudioSyncHelper.setHasAudioStream(false);
    }

    @Override
    public void clientReset() {
        // Drops frames not yet decoded and flushes the AudioTrack, so playback after a reset
        // starts from new frames only.
        mediaFrameQueue.clear();
        if (audioRenderingClient != null) {
            audioRenderingClient.flushAudioTrack();
        }
        firstFrameSubmitted = false;
    }

    private boolean setupAudioDecoder() {
        boolean audioStreamOpened = false;

        // Returns false when the stream has no audio, the parameters are null or have a different
        // codec id, the decoder cannot be created, or the sample rate is not in
        // SAMPLING_FREQUENCIES.
        if (rtspClient.streamHasAudio()) {
            AudioParameters audioParameters = rtspClient.getAudioParameters();

            if (audioParameters != null && audioParameters.codecId == AV_CODEC_ID_AAC) {
                try {
                    audioDecoder = MediaCodec.createDecoderByType(AUDIO_MP4A_LATM);
                } catch (Exception e) {
                    AxisLog.logStackTrace();
                    return false;
                }

                MediaFormat audioFormat = MediaFormat.createAudioFormat(
                        AUDIO_MP4A_LATM, audioParameters.sampleRate, audioParameters.channels);

                // Audio CODEC initialization, setting audio codec parameters is done there
                int samplingFreqIndex = -1;
                // Linear search; samplingFreqIndex stays -1 for a rate not in the table.
                for (int i = 0; i < SAMPLING_FREQUENCIES.length; i++) {
                    if (SAMPLING_FREQUENCIES[i] == audioParameters.sampleRate) {
                        samplingFreqIndex = i;
                        break;
                    }
                }

                if (samplingFreqIndex != -1) {
                    final int channels = audioParameters.channels;
                    // AudioSpecificConfig: object type AAC LC (2), sampling frequency index, channel configuration.
                    byte[] data = {(byte) ((2 << 3)
                            | (samplingFreqIndex >> 1)), (byte) (((samplingFreqIndex & 1) << 7)
                            | (channels << 3))};
                    // For 44100 Hz stereo the index is 4 and channels is 2: byte 0 is
                    // (2<<3)|(4>>1) = 0x12, and byte 1 is ((4&1)<<7)|(2<<3) = 0x10.
                    ByteBuffer audioSpecificConfig = ByteBuffer.allocate(2);
                    // Absolute puts leave the position at 0, so both bytes stay readable as csd-0
                    // without a flip.
                    audioSpecificConfig.put(0, data[0]);
                    audioSpecificConfig.put(1, data[1]);

                    audioFormat.setByteBuffer("csd-0", audioSpecificConfig);
                    audioFormat.setString(MediaFormat.KEY_MIME, AUDIO_MP4A_LATM);
                    audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
                    audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioParameters.sampleRate);
                    audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioParameters.bitRate);
                    audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                            MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    // Zero tells the decoder that input frames carry no ADTS headers.
                    audioFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);

                    // The order matters: the codec must be configured and started before the
                    // render client dequeues output and before getInputBuffers is called.
                    audioDecoder.configure(audioFormat, null, null, 0);
                    audioDecoder.start();
                    audioRenderingClient =
                            new AudioRenderingClient(videoController, audioDecoder, request, audioParameters);
                    audioRenderingClient.start();
                    audioCodecInputBuffers = audioDecoder.getInputBuffers();
                    audioStreamOpened = true;
                } else {
                    AxisLog.e("Couldn't find sample rate index "
                            + "for sample rate: " + audioParameters.sampleRate
                            + ", can't start audio.");
                }
            } else {
                AxisLog.e("Invalid AudioParameters: " + (audioParameters == null ? "null" :
                        "codecId: " + Integer.toHexString(audioParameters.codecId)));
            }
        }
        return audioStreamOpened;
    }

    private void decodeAudio(MediaFrame mediaFrame) {
        // Wait for the audio decoder input buffer to become available.
        boolean frameNotQueued = true;
        while (frameNotQueued && !videoController.isStopping()) {
            // Keeps retrying until an input buffer is free; if a stop begins first, the frame is
            // dropped without being queued.
            int bufferIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_DEQUEUE_INPUT_MICROS);
            if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // We waited long enough.
                AxisLog.v(TAG, "Failed to dequeue audio input buffer");
            } else if (bufferIndex >= 0) {
                ByteBuffer inputBuffer = audioCodecInputBuffers[bufferIndex];

                // clear resets the position to 0 and the limit to capacity, so put writes the
                // frame from the start of the buffer.
                inputBuffer.clear();
                final byte[] frameData = mediaFrame.getFrameData();

                inputBuffer.put(frameData);

                // This same extractor time is the presentation time the render client later
                // compares with the video master timestamp.
                long presentationTimeUs = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);
                // Reports the first frame's time here only if addMediaFrame has not already done
                // so since setup or the last reset.
                if (!firstFrameSubmitted) {
                    AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(presentationTimeUs);
                    firstFrameSubmitted = true;
                }

                int size = mediaFrame.getFrameData().length;
                int flags = 0;

                if (size < 0) {
                    flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    size = 0;
                    presentationTimeUs = 0;
                }
                AxisLog.v(TAG, "PUT AUDIO IN DECODER, SIZE:" + size + " time:"
                        + presentationTimeUs);

                // Queues the bytes at offset 0 with this frame's timestamp; frameCount counts only
                // frames actually queued.
                audioDecoder.queueInputBuffer(bufferIndex, 0, size, presentationTimeUs, flags);
                frameCount++;
                frameNotQueued = false;
            }
        }
    }

    public boolean addMediaFrame(MediaFrame mediaFrame) {
        // Returning true with no decoder running lets the reader keep pulling frames, which are
        // simply not queued.
        if (!audioDecoderStarted) {
            //Returns true if there is no audio to submit, keeps pulling from the reader.
            return true;
        }
        try {
            // We are interested in the first frame of every stream, since this one contains timestamps etc.
            if (!firstFrameSubmitted) {
                AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(
                        mediaExtractor.getSampleTimeInMicroseconds(mediaFrame));
                firstFrameSubmitted = true;
            }
            AxisLog.v(TAG, "Before offer() audio submitter queue size: " + mediaFrameQueue.size());
            // Waits up to 40 ms for space; if the queue is still full, the frame is dropped and
            // false is returned.
            boolean added = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS,
                    TimeUnit.MILLISECONDS);

            // With 400 and 200 the threshold is 200 frames, so from 201 queued frames on, video is
            // told to stop waiting for audio.
            if (mediaFrameQueue.size() > AUDIO_SUBMIT_QUEUE_SIZE - AUDIO_QUEUE_SIZE_MARGIN) {
                AxisLog.v("Audio frame queue is nearly full, size: " + mediaFrameQueue.size());
                AxisLog.d("Video should no longer wait for Audio.");
                AudioSyncHelper.setWaitForAudio(false);
            }

            return added;
        } catch (InterruptedException ie) {
            // An interrupt while waiting counts as the frame not being added.
            return false;
        }
    }
}

package com.dortedex.lib.streaming.internal.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;

import java.nio.ByteBuffer;

/**
 * Pulls decoded PCM from the shared MediaCodec and writes it to an AudioTrack. Output is held back
 * until the start time is reached and is kept within a window around the video master timestamp.
 */
public class AudioRenderingClient extends AbstractClient {
    private static final String TAG = AudioRenderingClient.class.getSimpleName();

    private final MediaCodec mediaCodec;

    private AudioParameters audioParams;
    private AudioTrack audioTrack;

    private static final int MICROS_PER_MILLIS = 1000;
    private static final int TIMEOUT_DEQUEUE_OUTPUT_MICROS = 100000;

    private static final int CATCH_UP_LIMIT_MICROS = 150000; // 150 ms.
    private boolean catchUpMode;

    private final AudioStreamType audioStreamType;

    private boolean doPlay = false;

    // Timestamp for when we should start sending audio packets for playback.
    private long targetTimeMicros = 0;
    private boolean targetTimeReached;

    private int frameDurationMicros;

    /**
     * Constructor of class
     *
     * @param videoController controller thread, should previously be created
     * @param mediaCodec      mediaCodec previously created and initialized
     * @param request         request parameters used at start playback
     * @param audioParams     Parameters for the audio to be played.
     */
    public AudioRenderingClient(VideoController videoController, MediaCodec mediaCodec, StreamRequest request,
            AudioParameters audioParams) {
        super(videoController, VideoController.ThreadClient.AUDIO_RENDER_CLIENT);
        this.mediaCodec = mediaCodec;
        this.audioParams = audioParams;
        audioStreamType = request.getAudioStreamType();

        // Milliseconds to microseconds, e.g. 2000 ms becomes 2,000,000 µs. Buffers before this
        // time are decoded but not played.
        targetTimeMicros = request.getTargetTimeInMillis() * MICROS_PER_MILLIS;

        // If for some reason the frame rate is not set, assume something.
        int frameRate = request.getFrameRate() != 0 ? request.getFrameRate() : StreamingHelper.DEFAULT_FRAME_RATE;
        // Integer division, so 15 fps gives 1000 / 15 = 66, i.e. 66,000 µs per frame, and 25 fps
        // gives 40,000 µs.
        frameDurationMicros =
                ((1000 / frameRate) * MICROS_PER_MILLIS);
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup AudioRendering Client");
        int channels = audioParams.channels;

        // This is the minimum amount of data the AudioTrack need to be able to start up.
        int channelConfiguration = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The track is sized to the minimum buffer for 16-bit PCM in the stream's channel layout
        // at the stream's sample rate.
        int bufSize =
                AudioTrack.getMinBufferSize(audioParams.sampleRate, channelConfiguration,
                        AudioFormat.ENCODING_PCM_16BIT);

        audioTrack =
                new AudioTrack(audioStreamType.getValue(), audioParams.sampleRate, channelConfiguration,
                        AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        // Started here so that the writes in clientPlay() are played out as they arrive in
        // streaming mode.
        audioTrack.play();
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in AudioRendering Client");
        while (!videoController.isStopping()) {
            ByteBuffer[] decoderOutputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = -1;
            try {
                index = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_DEQUEUE_OUTPUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG, "AUDIO Illegal state in MediaCodec.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                break;
            }

            switch (index) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                    AxisLog.d(TAG, "AUDIO INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + outputFormat);
                    // Follows the sample rate the decoder reports, which can differ from the one
                    // the track was created with.
                    audioTrack.setPlaybackRate(outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    continue;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    AxisLog.v(TAG, "AUDIO INFO_TRY_AGAIN_LATER "
                            + "-no output from encoder available");
                    continue;

                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // The output buffers are fetched again at the start of the next iteration.
                    AxisLog.d(TAG, "AUDIO INFO_OUTPUT_BUFFERS_CHANGED");
                    continue;
            }

            // Once one buffer at or past the target time has been seen, this stays true.
            doPlay = checkIfStartTimeIsReached(info);

            if (!videoController.isStopping()) {
                try {
                    ByteBuffer buf = decoderOutputBuffers[index];

                    final byte[] chunk = new byte[info.size];
                    AxisLog.v(TAG, "AUDIO BUFFER SIZE:" + info.size + " timeStampUs:"
                            + info.presentationTimeUs);
                    buf.get(chunk); // Read the buffer all at once
                    buf.clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN

                    // Leave catch-up once audio is newer than one frame period behind video. E.g.
                    // master 10,000,000 µs at 15 fps gives a boundary of 9,934,000 µs.
                    if (catchUpMode && info.presentationTimeUs > audioCaughtUpBoundary()) {
                        AxisLog.d(TAG, "Audio has caught up!");
                        catchUpMode = false;
                        AudioSyncHelper.setWaitForAudio(false);
                    }

                    // Audio too far ahead of video waits in 5 ms steps. At 15 fps that is 66,000 +
                    // 150,000 = 216,000 µs ahead. On stop the buffer is released and the wait
                    // ends.
                    while (info.presentationTimeUs > videoCatchUpBoundary()) {
                        AxisLog.v(TAG, "Audio is waiting for video.");
                        AxisLog.v(TAG, "Current audio time: " + info.presentationTimeUs);
                        AxisLog.v(TAG, "Maximum audio target time: " + videoCatchUpBoundary());
                        catchUpMode = false;
                        Thread.sleep(5);
                        if (videoController.isStopping()) {
                            mediaCodec.releaseOutputBuffer(index, false);
                            return;
                        }
                    }

                    // Audio more than a frame period plus 150 ms behind video enters catch-up.
                    // While in catch-up, chunks are dropped rather than written, so the decoder
                    // can drain faster.
                    if (catchUpMode
                            || info.presentationTimeUs < audioCatchUpBoundary()) {
                        AxisLog.d(TAG, "Audio in catch up mode.");
                        AxisLog.v(TAG, "Current audio time: " + info.presentationTimeUs);
                        AxisLog.v(TAG, "Minimum audio target time: " + audioCatchUpBoundary());
                        // Only on entering catch-up: the track is flushed once, video is told to
                        // wait for audio, and the buffering timeout starts.
                        if (!catchUpMode) {
                            // Initially in catch up mode, start a timeout
                            // for the buffering. Clear the buffer!
                            flushAudioTrack();
                            AudioSyncHelper.setWaitForAudio(true);
                            AudioSyncHelper.startBufferingTimeout();
                        }
                        catchUpMode = true;
                    }

                    if (!videoController.isStopping() && !videoController.isStopped()) {
                        // A chunk is written only if it is non-empty, the start time is reached
                        // and we are not catching up. The buffer is released in every branch so
                        // the decoder can reuse it.
                        if (chunk.length > 0 && doPlay && !catchUpMode) {
                            AxisLog.v(TAG, "PLAY AUDIO PACKET.");
                            audioTrack.write(chunk, 0, chunk.length);
                        }
                        mediaCodec.releaseOutputBuffer(index, false);
                    } else {
                        mediaCodec.releaseOutputBuffer(index, false);
                    }
                } catch (InterruptedException ex) {
                    releaseOutputBufferQuietly(index);
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception ex) {
                    // Any failure on one buffer is logged, the buffer is handed back and the loop
                    // moves on to the next.
                    AxisLog.exception(ex);
                    releaseOutputBufferQuietly(index);
                }
            }
        }
    }

    private void releaseOutputBufferQuietly(int index) {
        try {
            mediaCodec.releaseOutputBuffer(index, false);
        } catch (IllegalStateException e) {
            AxisLog.exception(e);
        }
    }

    @Override
    protected void clientStop() {
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.release();
    }

    /**
     * Pause, flush and play drop all queued PCM but leave the track ready for new writes. This may
     * be called before setup, hence the null check.
     */
    public void flushAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();
            }
        } catch (IllegalStateException e) {
            AxisLog.d("Couldn't pause audiotrack "
                    + "because it was most likely never started.");
        }
    }

    /**
     * Returns a time in microseconds which is used as a boundary for how far away from
     * the current time on the video stream the audio is allowed to lag behind a certain frame rate.
     * Don't skip frames if we are off.
     *
     * @return A time in microseconds.
     */
    private long audioCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() - (frameDurationMicros + CATCH_UP_LIMIT_MICROS);
    }

    /**
     * Upper bound: audio with a later timestamp waits until video has advanced.
     */
    private long videoCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() + (frameDurationMicros + CATCH_UP_LIMIT_MICROS);
    }
    /**
     * Returns a time in microseconds which is used as a boundary for how far away from
     * the current time on the video stream the audio is NOT allowed to lag behind a certain frame rate.
     * If it gets too far we should skip frames.
     *
     * @return A time in microseconds.
     */
    private long audioCaughtUpBoundary() {
        return videoController.getMasterTimestampInMicros() - frameDurationMicros;
    }

    /**
     * Latches: once the target time is reached, later buffers with earlier timestamps still return
     * true.
     */
    private boolean checkIfStartTimeIsReached(MediaCodec.BufferInfo info) {
        if (!targetTimeReached) {
            if (info.presentationTimeUs >= targetTimeMicros) {
                AxisLog.d(TAG, "Target time reached. "
                        + info.presentationTimeUs + ":" + targetTimeMicros);
                targetTimeReached = true;
            } else {
                AxisLog.d(TAG, "Target time not reached. "
                        + info.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            }
        }
        return true;
    }
}

package com.dortedex.lib.streaming.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.util.TimeoutTask;

/**
 * Class responsible for getting video frames from the
 * actual stream and render it into a surface.
 */
public abstract class AbstractStreamClient extends AbstractClient {
    private static final String TAG = AbstractStreamClient.class.getSimpleName();

    protected static final int TIMEOUT_DEQUEUE_INPUT_MICROS = 50000;
    protected static final int NO_MORE_SAMPLES = -1;
    protected static final int NO_BUFFER_CURRENTLY_AVAILABLE = -1;

    // 15 seconds. If there is nothing happening within that time while streaming, inform user about error and exit.
    private static final int STREAMING_TIMEOUT_MILLIS = 15 * 1000;

    // If a frame is later than this compared to its target time, the decoder starts dropping the GOV.
    private static final long DROP_GOV_THRESHOLD_MILLIS = 20400;

    // True while frames are dropped until the next key frame arrives.
    protected boolean isDecoderDroppingGov = false;

    //If there was no buffer within this amount of time, we should notify the user about it.
    protected TimeoutTask decodingTimeoutTask =
            new TimeoutTask(
                    "DecodingTimeoutTask - " + threadClient,
                    new Runnable() {
                        @Override
                        public void run() {
                            videoController.error(VideoController.Error.READING_STREAM);
                            AxisLog.e(TAG, "Decoding timer timed out.");
                        }
                    },
                    STREAMING_TIMEOUT_MILLIS);

    protected MediaCodec mediaCodec;
    protected final Surface surface;
    protected MediaFormat mediaFormat;
    protected final StreamRequest request;

    private int droppedFramesCount = 0;
    private long baseTimestampMillis = 0;
    private long baseSystemTimeMillis = 0;
    private boolean hasDecodedFirstFrame = false;

    /**
     * @param videoController to set the new media frame size about and to check if this the audio or video frame should be rendered.
     * @param surface         where the video frames should be rendered.
     * @param request         access to RTSP path and if frame drop should be used.
     * @param threadClient    type of this thread, either audio or video streaming client.
     */
    public AbstractStreamClient(final VideoController videoController, Surface surface, StreamRequest request, VideoController.ThreadClient threadClient) {
        super(videoController, threadClient);
        this.surface = surface;
        this.request = request;
    }

    /**
     * Also stores the codec in mediaCodec. Returns null only when no decoder can be created for
     * the MIME type. Errors from configure() are not caught. Frames are rendered onto the surface.
     */
    protected MediaCodec createMediaCodec(MediaFormat mediaFormat) {

        String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
        AxisLog.d("Create decoder for " + mimeType);

        try {
            mediaCodec = MediaCodec.createDecoderByType(mimeType);
        } catch (Exception e) {
            AxisLog.exception(e);
            return null;
        }
        mediaCodec.configure(mediaFormat, surface, null, 0);

        AxisLog.d("Using decoder: " + mediaCodec.getCodecInfo().getName());

        AxisLog.d("Which supports types: ");
        String[] types = mediaCodec.getCodecInfo().getSupportedTypes();
        for (String type : types) {
            AxisLog.d(type);
        }

        return mediaCodec;
    }

    /**
     * Returns false only when the frame was dropped; then nothing is queued at index. Returns true
     * otherwise, even when the controller is stopping and nothing was queued.
     */
    protected boolean decodeFrame(int index, int size, int flags, long presentationTimeUs) {
        // Last video frame reached or stream interrupted
        boolean eofFrame = size == AbstractStreamClient.NO_MORE_SAMPLES;
        if (eofFrame) {
            AxisLog.d("Got the EOF frame.");
        }

        // check frame drop
        // Should not check frame drop for eof frame since we want to stop the rendering process as soon as possible if we get the eof frame
        if (!eofFrame && request.useFrameDrop() && shouldDropFrame(flags, presentationTimeUs)) {
            return false;
        }
        // Only insert frames if not in a stopping mode
        if (!videoController.isStopping()) {
            try {
                // The EOF frame is queued empty, with timestamp 0 and END_OF_STREAM, so the codec
                // signals the end on its output.
                mediaCodec.queueInputBuffer(
                        index,
                        0,
                        eofFrame ? 0 : size,
                        eofFrame ? 0 : presentationTimeUs,
                        eofFrame ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : flags);
            } catch (IllegalStateException e) {
                AxisLog.e(TAG, "Mediacodec was closed in render thread.");
                videoController.stop();
            }
            AxisLog.v(TAG, "FRAME_INSERT_INTO_MEDIACODEC TS :" + presentationTimeUs);

        } else {
            AxisLog.e(TAG, "Not in play state.");
        }
        return true;
    }

    /**
     * Example: the first frame, pts 5,000,000 µs, arrives at system time 1,000,000 ms. A frame
     * with pts 6,000,000 µs then targets 1,001,000 ms and starts dropping only if it arrives after
     * 1,021,400 ms. Once dropping, every frame is dropped until one whose flags equal
     * BUFFER_FLAG_KEY_FRAME.
     */
    protected boolean shouldDropFrame(int flags, long presentationTimeUs) {
        long presentationTimeMs = presentationTimeUs / 1000;
        long currentTimeMs = System.currentTimeMillis();

        // Init the first target time
        if (!hasDecodedFirstFrame) {
            setBaseTimes(presentationTimeUs, currentTimeMs);
            hasDecodedFirstFrame = true;
        }

        // Always try to enter into decoding mode when we get a GOV
        if (isDecoderDroppingGov && (flags == MediaCodec.BUFFER_FLAG_KEY_FRAME)) {
            AxisLog.d(TAG, "Stop dropping GOV");
            // Rebasing on the key frame makes its target time now, so the check below cannot drop
            // it.
            setBaseTimes(presentationTimeUs, currentTimeMs);
            isDecoderDroppingGov = false;
        }

        // Should we drop everything, i.e. GOV
        long targetTimeMs = baseSystemTimeMillis + presentationTimeMs - baseTimestampMillis;
        if (hasDecodedFirstFrame && currentTimeMs > targetTimeMs + DROP_GOV_THRESHOLD_MILLIS) {
            AxisLog.d(TAG, "Dropping GOV");
            isDecoderDroppingGov = true;
        }

        if (isDecoderDroppingGov) {
            droppedFramesCount++;
            // Logs every tenth dropped frame; the count is never reset.
            if (droppedFramesCount % 10 == 0) {
                AxisLog.d(TAG, "Dropped frames by decoder: " + droppedFramesCount);
            }
            return true;
        } else {
            return false;
        }
    }

    private void setBaseTimes(long presentationTimeUs, long currentTimeMillis) {
        baseSystemTimeMillis = currentTimeMillis;
        // Microseconds are truncated to milliseconds, so both bases use the same unit.
        baseTimestampMillis = presentationTimeUs / 1000;
    }
}

/*
 * Pulls decoded output buffers from a MediaCodec and releases each to the output surface, paced by
 * the frames' presentation timestamps. clientPlay loops on dequeueOutputBuffer until the
 * controller is stopping, an end-of-stream flag arrives or the codec throws. For each frame,
 * synchronizeDisplayRate decides whether to render it and waits on synchronizeFrameLock until the
 * frame is due on the wall clock. RENDER_TIMEOUT is reported in two ways: by the timeout task,
 * which is reset whenever a non-empty buffer arrives, and by a computed frame delay longer than
 * the render timeout. The listener added in the constructor wakes a waiting frame when the
 * controller enters STOPPING.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.util.TimeoutTask;

class VideoRenderingClient extends AbstractClient {
    private static final String TAG = VideoRenderingClient.class.getSimpleName();
    /**
     * 100 ms: bounds each dequeue so the loop rechecks isStopping at least that often when the
     * codec has no output.
     */
    private static final int DEQUEUE_OUTPUT_TIMEOUT_MICROS = 100000;

    private final MediaCodec mediaCodec;
    private final TimeoutTask renderTimeoutTask;
    /**
     * Monitor the frame wait in synchronizeDisplayRate uses; the STOPPING listener notifies it so
     * a stop does not wait out the full frame delay.
     */
    private final Object synchronizeFrameLock = new Object();

    private final long targetTimeMicros;
    private final int renderTimeoutMillis;

    private boolean renderingStarted;
    /**
     * Latched by the first frame at or past targetTimeMicros; after that, frames are no longer
     * skipped for being early.
     */
    private boolean targetTimeReached;
    private int frameCount = 0;
    /**
     * isFirstFrame, baseTimestampMillis and baseTimeMillis pin the first paced frame's timestamp
     * to the wall clock, and every later delay is measured from that pair.
     */
    private boolean isFirstFrame = true;
    private long baseTimestampMillis;
    private long baseTimeMillis;

    VideoRenderingClient(VideoController videoController, MediaCodec mediaCodec, StreamRequest request) {
        super(videoController, VideoController.ThreadClient.VIDEO_RENDER_CLIENT);
        this.mediaCodec = mediaCodec;
        // Output ts is calculated in micro seconds.
        this.targetTimeMicros = request.getTargetTimeInMillis() * 1000L;
        // Computed before the timeout task is created because both the task and the per-frame
        // delay limit use this value.
        this.renderTimeoutMillis = calculateRenderTimeout(request.getRenderTimeoutInMillis(), AudioSyncHelper.hasAudioStream());
        this.renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);

        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                if (state == VideoState.STOPPING) {
                    synchronized (synchronizeFrameLock) {
                        synchronizeFrameLock.notify();
                    }
                }
            }
        });
    }

    /**
     * Only logs, but is kept in case the implementation's internal structure changes later.
     */
    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup Rendering Client");
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in Rendering Client");
        // Started before the first dequeue, so a codec that never yields a non-empty buffer still
        // leads to the timeout task's RENDER_TIMEOUT.
        renderTimeoutTask.start();

        while (!videoController.isStopping()) {
            // A fresh BufferInfo each pass keeps the end-of-stream check below from reading flags
            // left over from an earlier buffer.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int status;
            try {
                status = mediaCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_OUTPUT_TIMEOUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG, "Illegal state in MediaCodec, either too high resolution or surface was removed by user pressing back.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                break;
            }

            switch (status) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    //no output available yet
                    AxisLog.v(TAG, "INFO_TRY_AGAIN_LATER -no output from encoder available");
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    //output buffers have changed, nothing to do here
                    AxisLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    //codec has notified us a format change,
                    //this usually happens before the first output buffer
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    AxisLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + newFormat);
                    int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    // The controller learns the decoded frame size from the new output format.
                    videoController.newMediaSize(width, height);
                    break;

                default:
                    // All-zero buffer info does not count as progress, so the timeout task is not
                    // reset by it.
                    if (!isEmpty(bufferInfo)) {
                        renderTimeoutTask.reset();
                    }
                    // May block for the frame's display delay; false means the buffer is released
                    // without rendering, dropping the frame (before target time, delay too long,
                    // or interrupted).
                    boolean doRender = synchronizeDisplayRate(bufferInfo);
                    // Rechecked after the possible wait, since a stop can arrive while waiting; in
                    // that case the buffer is not released here.
                    if (!videoController.isStopping()) {
                        try {
                            mediaCodec.releaseOutputBuffer(status, doRender);
                        } catch (IllegalStateException e) {
                            AxisLog.e("Illegal state in MediaCodec, failed to release output buffer.");
                            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                            break;
                        }

                        if (doRender) {
                            // renderingStarted is sent only for the first rendered frame.
                            if (!renderingStarted) {
                                videoController.renderingStarted();
                                renderingStarted = true;
                            }
                            AxisLog.v(TAG, "FRAME_RENDERED: " + frameCount + ":" + bufferInfo.presentationTimeUs);
                            videoController.notifyNewTimestampInMicroseconds(bufferInfo.presentationTimeUs);
                        }
                    }
                    // Counts every dequeued output buffer, rendered or not; it only appears in the
                    // frame log line.
                    frameCount++;
                    break;
            }

            // Video is done.
            if (isFlagSet(bufferInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                AxisLog.d(TAG, "BUFFER_FLAG_END_OF_STREAM, stop rendering.");
                videoController.done();
                break;
            }
        }
        renderTimeoutTask.stop();
    }

    @Override
    protected void clientStop() {
        // Needed by abstract class but not used in this implementation.
    }

    /**
     * A buffer counts as empty only when size, offset, flags and timestamp are all zero.
     */
    private boolean isEmpty(MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0 && bufferInfo.offset == 0
                && bufferInfo.flags == 0 && bufferInfo.presentationTimeUs == 0) {
            AxisLog.w(TAG, "Bad bufferInfo=" + bufferInfo);
            return true;
        }

        return false;
    }

    private boolean synchronizeDisplayRate(MediaCodec.BufferInfo bufferInfo) {
        // Example: with a 3000 ms target, a frame at 2,960,000 µs returns false unrendered, and
        // the first frame at or after 3,000,000 µs latches targetTimeReached.
        if (!targetTimeReached) {
            if (bufferInfo.presentationTimeUs < targetTimeMicros) {
                AxisLog.d(TAG, "Target time not reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            }
            AxisLog.d(TAG, "Target time reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
            targetTimeReached = true;
        }

        long timeToWait = calculateDisplayDelayInMillis(bufferInfo);
        if (timeToWait > 0) {
            // A frame due further ahead than the render timeout is treated as a stall:
            // RENDER_TIMEOUT is reported and the frame is not rendered.
            if (timeToWait > renderTimeoutMillis) {
                setRenderTimedOutError();
                return false;
            }
            AxisLog.v(TAG, "Sleeping " + timeToWait + " ms");
            synchronized (synchronizeFrameLock) {
                try {
                    // A timed wait rather than a sleep lets the STOPPING listener cut it short; an
                    // early wake-up still returns true.
                    synchronizeFrameLock.wait(timeToWait);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        return true;
    }

    private long calculateDisplayDelayInMillis(MediaCodec.BufferInfo bufferInfo) {
        // The first frame past the target renders at once and becomes the reference point.
        if (isFirstFrame) {
            baseTimestampMillis = bufferInfo.presentationTimeUs / 1000;
            baseTimeMillis = System.currentTimeMillis();
            isFirstFrame = false;
            return 0;
        }

        // Due time minus now. Example: base timestamp 5000 ms at wall clock T, and a frame at
        // 5,040,000 µs is due at T+40; at T+10 this returns 30 ms, and a negative result means the
        // frame is late and renders without waiting.
        return baseTimeMillis + ((bufferInfo.presentationTimeUs / 1000) - baseTimestampMillis) - System.currentTimeMillis();
    }

    private TimeoutTask createTimeoutTask(int timeoutMillis) {
        AxisLog.d(TAG, "Creating Render timeout task with timeout:" + timeoutMillis);
        // The thread name carries threadClient, and the runnable reports the same error as an
        // over-long frame delay.
        return new TimeoutTask("RenderingTimeoutTask - " + threadClient, new Runnable() {
            @Override
            public void run() {
                setRenderTimedOutError();
            }
        }, timeoutMillis);
    }

    /**
     * Example: 5000 ms with an audio stream gives 10000 ms.
     */
    private int calculateRenderTimeout(int renderTimeoutMillis, boolean hasAudioStream) {
        if (hasAudioStream) {
            // Double the timeout when an audio stream is present.
            AxisLog.d(TAG, "Render timeout extended because of audio stream!");
            return renderTimeoutMillis * 2;
        } else {
            return renderTimeoutMillis;
        }
    }

    private void setRenderTimedOutError() {
        videoController.error(VideoController.Error.RENDER_TIMEOUT);
        AxisLog.e(TAG, "Render thread received no valid frames.");
    }

    private boolean isFlagSet(int flags, int flag) {
        // True only when every bit of flag is also set in flags.
        return (flags & flag) == flag;
    }
}

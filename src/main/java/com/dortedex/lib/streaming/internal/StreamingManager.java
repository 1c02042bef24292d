/*
 * Starts and replaces FFmpeg-based streams that render to the surface from a SurfaceProvider, and
 * gives each stream request its own new VideoController. If the current controller has not reached
 * STOPPED, the running FFmpeg client and that controller are stopped, and a listener on the
 * controller launches the latest request once it reaches STOPPED. Otherwise the client starts at
 * once, or later when the surface becomes available. Public methods synchronize on the manager,
 * and the deferred launches lock it too, so they see the newest streamRequest and ffmpegClient.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

public class StreamingManager {
    // Single access point for all other than streaming threads and streaming surface holder
    private final SurfaceProvider surfaceProvider;

    /**
     * Controller being stopped while a new request waits; its state listener triggers the pending
     * launch.
     */
    private VideoController oldVideoController;
    private VideoController videoController;

    private StreamRequest streamRequest;
    private FFmpegClient ffmpegClient;
    /**
     * Audio preference kept across clients and applied to each new FFmpegClient at launch.
     */
    private boolean isAudioOn = true;

    public StreamingManager(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public synchronized void stopFFmpegStream() {
        if (ffmpegClient != null) {
            AxisLog.d("Stop FFmpeg stream.");
            ffmpegClient.stopStream();
        }
        // Stopping also clears the client's buffers and the shared audio sync frame info.
        resetBuffers();
    }

    public synchronized void resetBuffers() {
        if (ffmpegClient != null) {
            ffmpegClient.resetBuffers();
        }
        AudioSyncHelper.resetFrameInfo();
    }

    public synchronized VideoController startStreamAsync(final StreamRequest streamRequest) {
        this.streamRequest = streamRequest;

        if (videoController != null) {
            AxisLog.d("CLEARING listeners before launch");
            // Drops earlier listeners on the current controller before it is replaced; in the
            // waiting path a fresh restart listener is added to it right after.
            videoController.clearListeners();
        }

        if (videoController != null && !videoController.isStopped()) {
            return waitForPreviousAndStartNewStreamAsync(streamRequest);
        } else {
            // There is no previous controller, or it is already STOPPED, so a new one can start
            // without waiting.
            videoController = new VideoController(surfaceProvider);
            testDebugSupport();

            streamRequest.setVideoController(videoController);

            if (surfaceProvider.getSurface() != null) {
                launchStreamingClient(this.streamRequest);
                // The surface already exists, so any runnable stored by an earlier call is
                // cleared.
                surfaceProvider.setSurfaceAvailableRunnable(null);
            } else {
                // Store runnable, which will start the rendering, until surface is created
                surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later, when the provider reports the surface; locking the manager
                        // and reading the field launches whichever request is newest by then.
                        synchronized (StreamingManager.this) {
                            launchStreamingClient(StreamingManager.this.streamRequest);
                        }
                    }
                });
            }
        }
        return videoController;
    }

    public synchronized void setAudioOn(boolean isAudioOn) {
        this.isAudioOn = isAudioOn;
        if (ffmpegClient != null) {
            ffmpegClient.setAudioOn(isAudioOn);
        }
    }

    public synchronized boolean isAudioOn() {
        // Reports the live client's setting when one exists, else the stored preference.
        return ffmpegClient == null ? isAudioOn : ffmpegClient.isAudioOn();
    }

    private void testDebugSupport() {
        // Listeners are only added when the debug marker file enabled TestDebugSupport.
        if (!TestDebugSupport.getInstance().isActivated()) {
            return;
        }

        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });
        videoController.addOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long ts) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });
    }

    private void launchStreamingClient(StreamRequest request) {
        AxisLog.d("Starting url:" + StreamingHelper.hideCredentials(request.getUrl()) + " for protocol " + request.getStreamingMethod());
        // The client uses the controller already set on the request and the surface as it is at
        // this moment.
        ffmpegClient = new FFmpegClient(request.getVideoController(), surfaceProvider.getSurface(), request);
        ffmpegClient.setAudioOn(isAudioOn);
        ffmpegClient.start();
    }

    private VideoController waitForPreviousAndStartNewStreamAsync(final StreamRequest streamRequest) {
        oldVideoController = videoController;
        videoController = new VideoController(surfaceProvider);
        streamRequest.setVideoController(videoController);

        // Runs on the main thread once every client of the old controller has acknowledged
        // STOPPING. It launches the latest request, since a later one may have replaced this one
        // meanwhile.
        oldVideoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                synchronized (StreamingManager.this) {
                    if (state == VideoState.STOPPED) {
                        AxisLog.d("STARTING new playback after STOPPING the old in callback");
                        launchStreamingClient(StreamingManager.this.streamRequest);
                    }
                }
            }
        });

        // Stop a running ffmpeg client before stopping the old controller
        if (ffmpegClient != null && ffmpegClient.isRunning()) {
            stopFFmpegStream();
        }

        // Moves the old controller from STARTING or PLAYING to STOPPING; its clients'
        // acknowledgements then lead to STOPPED and the listener above.
        oldVideoController.stop();
        return videoController;
    }
}

package com.dortedex.avhs.video.ptz;

import android.view.View;

import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

/**
 * Keeps the PTZ controls over the shown image: the control area follows the bounds of the video
 * inside the video view, and takes gestures only while the video plays.
 */
public class PtzAdapter {

    private final VideoPlayer videoPlayer;
    private final VideoView videoView;

    private final View.OnLayoutChangeListener videoLayoutChangeListener;
    private final VideoPlayer.StateChangedListener stateChangedListener;

    public PtzAdapter(VideoPlayer videoPlayer, VideoView videoView, final PtzView ptzView) {
        this.videoPlayer = videoPlayer;
        this.videoView = videoView;

        videoLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bounds are those of the image within the video view, which the PTZ view
                // overlays exactly.
                ptzView.resizeControlView(left, top, right, bottom);
            }
        };
        stateChangedListener = new VideoPlayer.StateChangedListener() {
            @Override
            public void onStateChanged(VideoPlayerState state) {
                ptzView.setControlViewActive(state == VideoPlayerState.PLAYING);
            }
        };

        ptzView.setControlViewActive(videoPlayer.getState() == VideoPlayerState.PLAYING);
        videoView.addOnLayoutChangeListener(videoLayoutChangeListener);
        videoPlayer.addStateChangedListener(stateChangedListener);
    }

    public void cleanup() {
        videoView.removeOnLayoutChangeListener(videoLayoutChangeListener);
        videoPlayer.removeStateChangedListener(stateChangedListener);
    }
}

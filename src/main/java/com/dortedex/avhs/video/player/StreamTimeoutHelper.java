/*
 * Chooses how long to wait for a stream to start rendering, using the frame rate and a floor that
 * grows with each request. Every call to getRenderingTimeoutMillis raises the floor by 5000 ms, up
 * to 20000 ms. The registered player listener resets the floor to 5000 ms whenever playback
 * reaches PLAYING, and cleanup unregisters that listener.
 */
package com.dortedex.avhs.video.player;

import android.support.annotation.VisibleForTesting;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;

class StreamTimeoutHelper {

  @VisibleForTesting
  static final int MINIMUM_RENDERING_TIMEOUT_MILLIS = 5000;

  @VisibleForTesting
  static final int MAXIMUM_RENDERING_TIMEOUT_MILLIS = 20000;

  private final VideoPlayer videoPlayer;
  private final VideoPlayer.StateChangedListener stateChangedListener =
      new VideoPlayer.StateChangedListener() {
    @Override
    public void onStateChanged(VideoPlayerState state) {
      if (state == VideoPlayerState.PLAYING) {
        defaultRenderTimeoutMillis = MINIMUM_RENDERING_TIMEOUT_MILLIS;
        AxisLog.d("Resetting default rendering timeout to " + defaultRenderTimeoutMillis);
      }
    }
  };
  private int defaultRenderTimeoutMillis = MINIMUM_RENDERING_TIMEOUT_MILLIS;

  StreamTimeoutHelper(VideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;

    videoPlayer.addStateChangedListener(stateChangedListener);
  }

  void cleanup() {
    videoPlayer.removeStateChangedListener(stateChangedListener);
  }

  /**
   * fps must be positive, since zero throws ArithmeticException. Example: fps 25 gives 56/25 = 2
   * and 15/25 = 0, so 2000 ms, which the floor then raises. fps 1 gives 32015 ms. Without a
   * PLAYING state in between, successive calls use floors of 5000, 10000, 15000, 20000 and then
   * 20000 again, because the floor is raised only after it is applied.
   */
  int getRenderingTimeoutMillis(int fps) {
    int timeFpsCoefficient = (fps + 32 - 1) / fps;
    int timeFpsOffset = 15 / fps;
    int timeoutMillis = timeFpsCoefficient * 1000 + timeFpsOffset;
    int calculatedTimeout = timeoutMillis;

    if (calculatedTimeout < defaultRenderTimeoutMillis) {
      calculatedTimeout = defaultRenderTimeoutMillis;
    }

    if (defaultRenderTimeoutMillis < MAXIMUM_RENDERING_TIMEOUT_MILLIS) {
      defaultRenderTimeoutMillis += MINIMUM_RENDERING_TIMEOUT_MILLIS;
      AxisLog.d("Setting default rendering timeout to " + defaultRenderTimeoutMillis);
    }
    return calculatedTimeout;
  }
}

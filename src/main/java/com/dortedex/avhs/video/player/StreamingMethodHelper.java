/*
 * Picks the streaming method for live view and recorded playback, and steps through a fallback
 * chain when a stream fails to open. The preferred method starts as the last successful one stored
 * in the session preferences. fallbackIfApplicable replaces it after a setup timeout or a
 * stream-open error, and the getters and shouldUseHttpsStreaming read the updated value. When a
 * direct connection should be attempted, live view uses RTSP over TCP and HTTPS is not used,
 * whatever the preference.
 */
package com.dortedex.avhs.video.player;

import android.support.annotation.VisibleForTesting;

import com.dortedex.avhs.communication.NetworkHelper;
import com.dortedex.avhs.data.ServerInfo;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.timeline.EventDb;

class StreamingMethodHelper {

  private final VideoSource videoSource;
  private final DirectConnectionHelper directConnectionHelper;
  private final NetworkHelper networkHelper;
  /**
   * Limits the fallback chain. setFallbackProtocol clears it, and it is set back to true by
   * enableRetry or whenever fallbackIfApplicable declines to retry.
   */
  private boolean shouldRetry = true;
  private StreamingMethod preferredStreamingMethod =
      SessionPrefsHelper.getInstance().getLastSuccessfulStreamingMethod();

  @VisibleForTesting
  StreamingMethodHelper(VideoSource videoSource, DirectConnectionHelper directConnectionHelper,
                        NetworkHelper networkHelper) {
    this.videoSource = videoSource;
    this.directConnectionHelper = directConnectionHelper;
    this.networkHelper = networkHelper;
  }

  StreamingMethodHelper(VideoSource videoSource) {
    this(videoSource, new DirectConnectionHelper(), new NetworkHelper());
  }

  void enableRetry() {
    shouldRetry = true;
  }

  /**
   * Events recorded as progressive downloads keep that method; everything else follows the
   * live-view choice.
   */
  StreamingMethod getPlaybackStreamingMethod(EventDb eventDb) {
    StreamingMethod streamingMethod = EventUtil.getStreamingMethod(eventDb) ==
        StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD ? StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD
        : getLiveViewStreamingMethod();
    return streamingMethod;
  }

  StreamingMethod getLiveViewStreamingMethod() {
    boolean shouldTryDirectConnection =
        directConnectionHelper.shouldAttemptDirectConnection(videoSource);
    return shouldTryDirectConnection ? StreamingMethod.RTSP_OVER_TCP : preferredStreamingMethod;
  }

  boolean shouldUseHttpsStreaming() {
    boolean shouldTryDirectConnection =
        directConnectionHelper.shouldAttemptDirectConnection(videoSource);
    if (shouldTryDirectConnection) {
      AxisLog.d("Should try direct connection, not using HTTPS.");
      return false;
    }

    Version serverVersion = Version.fromString(SessionPrefsHelper.getInstance().getAvhsVersion());
    boolean isHttpsSupported = ServerInfo.doesServerSupportHttpsStreaming(serverVersion);
    if (!isHttpsSupported) {
      AxisLog.d("Server version is " + serverVersion + ", which does not support HTTPS.");
      return false;
    }

    // Reached only without a direct connection and with a server version that supports HTTPS
    // streaming. After a fallback away from RTSP_OVER_HTTPS, this returns false.
    return preferredStreamingMethod == StreamingMethod.RTSP_OVER_HTTPS;
  }

  boolean fallbackIfApplicable(VideoPlayerError error, StreamRequest streamRequest) {
    if (shouldRetryWithFallbackProtocol(error, streamRequest)) {
      setFallbackProtocol();
      AxisLog.d("Retrying with " + preferredStreamingMethod.name());
      return true;
    } else {
      // Declining resets the flag, so the next failure starts a fresh fallback chain from the
      // current preference.
      shouldRetry = true;
      return false;
    }
  }

  private boolean shouldRetryWithFallbackProtocol(VideoPlayerError error,
                                                  StreamRequest streamRequest) {
    AxisLog.d("Checking if we should retry with fallback protocol");
    if (networkHelper.isConnectedToNetwork()) {
      boolean hasTimeout = (VideoPlayerError.STREAM_SETUP_TIMEOUT == error);
      boolean hasStreamingError = (VideoPlayerError.FFMPEG_STREAM_OPEN == error);
      boolean isProgressive = StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD ==
          streamRequest.getStreamingMethod();
      // Only setup timeouts and stream-open errors on a non-progressive request trigger a
      // fallback, and only while shouldRetry holds.
      return (hasTimeout || hasStreamingError) && !isProgressive && shouldRetry;
    } else {
      AxisLog.d("Internet connection missing, do not retry with fallback protocol");
      return false;
    }
  }

  /**
   * Starting from RTSP_OVER_HTTPS, the first failure switches to RTSP_OVER_TCP with retries still
   * allowed, the second switches to RTSP_OVER_HTTP with retries stopped, and a third failure is
   * not retried. Starting from RTSP_OVER_TCP or RTSP_OVER_HTTP allows a single fallback.
   */
  private void setFallbackProtocol() {
    // Only a fallback away from HTTPS allows a further retry.
    shouldRetry = preferredStreamingMethod == StreamingMethod.RTSP_OVER_HTTPS;
    preferredStreamingMethod = (preferredStreamingMethod == StreamingMethod.RTSP_OVER_TCP)
        ? StreamingMethod.RTSP_OVER_HTTP : StreamingMethod.RTSP_OVER_TCP;
  }
}

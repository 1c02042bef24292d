package com.dortedex.lib.streaming.authentication;

import com.dortedex.lib.streaming.StreamingMethod;

/**
 * Decides from the streaming method and the camera's authentication setting whether the native
 * client authenticates on RTSP only.
 */
public class StreamAuthenticationHelper {
    private final StreamingMethod streamingMethod;
    private final StreamAuthenticationMethod streamAuthenticationMethod;

    public StreamAuthenticationHelper(StreamingMethod streamingMethod,
                                      StreamAuthenticationMethod streamAuthenticationMethod) {
        this.streamingMethod = streamingMethod;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
    }

    /**
     * Plain RTSP has no HTTP layer, so it is RTSP only. A tunnel over HTTP(S) is RTSP only when
     * the camera asks for RTSP authentication. A progressive download is HTTP and never is.
     */
    public boolean shouldOnlyUseRtspAuthentication() {
        switch (streamingMethod) {
            case RTSP_OVER_TCP:
                return true;
            case RTSP_OVER_HTTP:
            case RTSP_OVER_HTTPS:
                return streamAuthenticationMethod == StreamAuthenticationMethod.RTSP;
            default:
                return false;
        }
    }
}

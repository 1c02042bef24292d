package com.dortedex.lib.streaming;

/**
 * How a stream is carried. The name is what the native client gets as the method, and what is
 * stored as the last successful method.
 */
public enum StreamingMethod {
    RTSP_OVER_TCP,
    RTSP_OVER_HTTP,
    RTSP_OVER_HTTPS,
    HTTP_PROGRESSIVE_DOWNLOAD
}

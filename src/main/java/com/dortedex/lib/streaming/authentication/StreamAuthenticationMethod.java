package com.dortedex.lib.streaming.authentication;

/**
 * Where the camera asks for credentials when RTSP is tunnelled over HTTP: on the HTTP requests
 * of the tunnel, or only on the RTSP requests inside it.
 */
public enum StreamAuthenticationMethod {
    HTTP,
    RTSP
}

package com.dortedex.lib.vapix3.audio;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.io.InputStream;

/**
 * Sends audio to the device's speaker through audio/transmit.cgi.
 */
public class AudioClient {

    private static final String AUDIO_TRANSMIT_CGI_PATH = "axis-cgi/audio/transmit.cgi";

    private final CgiClient cgiClient = new CgiClient();

    /**
     * Streams the audio data until the stream ends or the token is cancelled. The body is sent
     * chunked as it is read, so a stream of unknown length (content size Integer.MAX_VALUE) needs
     * no fixed length up front.
     */
    public Task<Void> transmitAudioDataAsync(InputStream audioData, int contentSize,
                                             String contentType, VapixDevice device,
                                             CancellationToken cancellationToken) {
        return cgiClient.postAudioStreamAsync(device, AUDIO_TRANSMIT_CGI_PATH, null, audioData,
                CgiClient.STANDARD_TIMEOUT_MILLIS, contentType, cancellationToken).makeVoid();
    }
}

/*
 * Wraps the streamed POST body in a single multipart/form-data part. writeBody writes the part
 * header, lets the parent stream the input, and then writes the closing boundary. Chunked sending,
 * timeouts and cancellation all come from the parent.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.UUID;

/**
 * POST of multipart/form-data holding the stream as a single file part; the stream is sent as it
 * is read, like the audio stream request. The parameters go in the query string.
 */
class HttpPostMultipartVapixRequest extends HttpPostAudioStreamVapixRequest {
    /**
     * Made once when the class loads, so every request in the process shares this boundary; the
     * random suffix makes a clash with bytes in the streamed data unlikely.
     */
    private static final String BOUNDARY = "----VapixBoundary" + UUID.randomUUID().toString();
    /**
     * Handed to the parent as the Content-Type header, which is how the device learns the
     * boundary.
     */
    private static final String CONTENT_TYPE = "multipart/form-data; boundary=" + BOUNDARY;

    HttpPostMultipartVapixRequest(VapixDevice device, String cgi, Map<String, String> parameters,
                                  InputStream inputStream, int connectionTimeoutMillis,
                                  CancellationToken cancellationToken)
            throws MalformedURLException {
        super(device, cgi, parameters, connectionTimeoutMillis, CONTENT_TYPE, inputStream,
                cancellationToken);
    }

    HttpPostMultipartVapixRequest(VapixDevice device, String cgi, Map<String, String> parameters,
                                  InputStream inputStream, int connectionTimeoutMillis,
                                  int readTimeoutMillis, CancellationToken cancellationToken)
            throws MalformedURLException {
        super(device, cgi, parameters, connectionTimeoutMillis, CONTENT_TYPE, inputStream,
                readTimeoutMillis, cancellationToken);
    }

    @Override
    void writeBody(OutputStream output) throws IOException {
        // The part header ends with a blank line (two CRLFs), after which the raw file bytes
        // begin.
        output.write(("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // If the parent loop stops because of cancellation, the closing boundary is still written
        // after the partial data.
        super.writeBody(output);
        // The leading CRLF ends the data, and the trailing "--" after the boundary marks this as
        // the last part.
        output.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}

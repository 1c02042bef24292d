/*
 * Reads a whole HTTP response body into a byte array for the CGI layer. One shared instance of the
 * ResponseParser interface does this, and the request number only appears in the debug log.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the whole response body as raw bytes.
 */
final class ByteArrayResponseParser implements ResponseParser<byte[]> {
    /**
     * The parser keeps no state, so this one instance serves every request.
     */
    static final ResponseParser<byte[]> INSTANCE = new ByteArrayResponseParser();

    private ByteArrayResponseParser() {
    }

    @Override
    public byte[] parseResponse(HttpURLConnection connection, int requestNumber)
            throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = connection.getInputStream();
        // The finally block closes the stream even when a read throws, and the IOException still
        // reaches the caller.
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            input.close();
        }
        AxisLog.d("Received " + output.size() + " byte(s) (request #" + requestNumber + ")");
        return output.toByteArray();
    }
}

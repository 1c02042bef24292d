/*
 * Sends a POST whose body is copied from an InputStream in chunked mode, so its length never has
 * to be known. createAndConfigureRequest sets the method, content type, output and read timeout on
 * a new connection and then applies the global configuration. makeRequest opens the output stream,
 * lets writeBody pump the input into it until the stream ends or cancellation is requested, and
 * then closes it. Subclasses override writeBody to frame the streamed bytes.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * POST whose body is an input stream of unknown length, sent chunked as it is read, until the
 * stream ends or the request is cancelled. The parameters go in the query string.
 */
class HttpPostAudioStreamVapixRequest extends AbstractVapixRequest {
    private URL requestUrl;
    private final VapixDevice device;
    private final String contentType;
    private final InputStream inputStream;
    private final CancellationToken cancellationToken;
    /**
     * Defaults to CgiClient's standard timeout; only the constructor with a readTimeoutMillis
     * argument replaces it.
     */
    private int readTimeoutMillis = CgiClient.STANDARD_TIMEOUT_MILLIS;

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgi,
                                    Map<String, String> parameters, int connectionTimeoutMillis,
                                    String contentType, InputStream inputStream,
                                    CancellationToken cancellationToken)
            throws MalformedURLException {
        requestUrl = CgiUrlBuilder.createUrl(device, cgi, parameters);
        this.device = device;
        this.contentType = contentType;
        this.inputStream = inputStream;
        this.cancellationToken = cancellationToken;
        setConnectionTimeoutMillis(connectionTimeoutMillis);
    }

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgi,
                                    Map<String, String> parameters, int connectionTimeoutMillis,
                                    String contentType, InputStream inputStream,
                                    int readTimeoutMillis, CancellationToken cancellationToken)
            throws MalformedURLException {
        this(device, cgi, parameters, connectionTimeoutMillis, contentType, inputStream,
                cancellationToken);
        // Runs after the chained constructor, so it overwrites the default set in the field
        // initializer.
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public void logRequest(int requestNumber) {
        AxisLog.d("POSTing stream (request #" + requestNumber + ") to " + requestUrl.getProtocol()
                + "://" + requestUrl.getAuthority() + requestUrl.getPath() + ", content type: "
                + contentType);
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        HttpURLConnection urlConnection = openConnection(requestUrl);
        urlConnection.setRequestMethod("POST");
        // The content type comes from the caller; the multipart subclass passes one that carries
        // its boundary.
        urlConnection.setRequestProperty("Content-Type", contentType);
        urlConnection.setDoOutput(true);
        // A chunk length of 0 lets HttpURLConnection choose its default chunk size; chunked mode
        // sends no Content-Length and does not buffer the whole body before sending.
        urlConnection.setChunkedStreamingMode(0);
        // Set on each new connection, so a second attempt gets the same read timeout.
        urlConnection.setReadTimeout(readTimeoutMillis);
        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(urlConnection,
                device, cancellationToken);
        return urlConnection;
    }

    @Override
    public void makeRequest(HttpURLConnection urlConnection) throws IOException {
        // Opening the output stream starts the request; closing it ends the chunked body so the
        // device can answer.
        OutputStream output = urlConnection.getOutputStream();
        writeBody(output);
        output.close();
    }

    /**
     * Each piece read is flushed at once, so live data such as audio is not held back.
     */
    void writeBody(OutputStream output) throws IOException {
        // Each write is at most 4096 bytes; if every read fills the buffer, a 10000-byte stream
        // goes out as writes of 4096, 4096 and 1808 bytes.
        byte[] buffer = new byte[4096];
        int count;
        // Cancellation is checked before each read, so it takes effect at the next pass; a read of
        // -1 (end of stream) ends the loop normally.
        while (!cancellationToken.isCancellationRequested()
                && (count = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            output.flush();
        }
    }

    @Override
    public void reconfigureRequestUrl() {
        // Same as the GET request: the field is replaced, so logging and later connections use the
        // configured URL.
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);
    }
}

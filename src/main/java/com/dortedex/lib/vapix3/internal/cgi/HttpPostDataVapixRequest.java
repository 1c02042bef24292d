/*
 * Builds a POST whose body carries the encoded parameters followed by optional raw bytes, while
 * the URL holds only the CGI path. The body is computed once in the constructor;
 * createAndConfigureRequest sizes fixed-length streaming to it and makeRequest writes it, and
 * logRequest prints a summary with any "pwd" value masked.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

class HttpPostDataVapixRequest extends AbstractVapixRequest {
    private URL requestUrl;
    private final VapixDevice device;
    private final byte[] data;
    private final Map<String, String> parameters;
    private final String contentType;
    /**
     * Built once, so the length given to setFixedLengthStreamingMode always equals the bytes
     * makeRequest writes.
     */
    private final byte[] body;
    private final CancellationToken cancellationToken;

    HttpPostDataVapixRequest(VapixDevice device, String cgi, Map<String, String> parameters,
                             byte[] data, String contentType, int connectionTimeoutMillis,
                             CancellationToken cancellationToken)
            throws MalformedURLException {
        this(device, cgi, parameters, data, contentType, cancellationToken);
        // Applied after the main constructor, so it replaces the 30 second default before any
        // connection is opened.
        setConnectionTimeoutMillis(connectionTimeoutMillis);
    }

    HttpPostDataVapixRequest(VapixDevice device, String cgi, Map<String, String> parameters,
                             byte[] data, String contentType, CancellationToken cancellationToken)
            throws MalformedURLException {
        // No parameters are passed to the URL builder; they go into the body instead.
        requestUrl = CgiUrlBuilder.createUrl(device, cgi, null);
        this.device = device;
        this.cancellationToken = cancellationToken;
        this.parameters = parameters;
        this.data = data;
        this.body = createRequestBody(parameters, data);
        this.contentType = contentType;
    }

    private static byte[] createRequestBody(Map<String, String> parameters, byte[] data)
            throws MalformedURLException {
        String cgiParameterString = CgiUrlBuilder.getCgiParameterString(parameters);

        // The newline is added only when both parts are present, so a body with only parameters or
        // only data has no separator.
        if (data != null && !cgiParameterString.isEmpty()) {
            cgiParameterString += "\n"; // Separates the parameters from the data.
        }

        byte[] parameterStringBytes;
        try {
            parameterStringBytes = cgiParameterString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Shouldn't happen, as Java must support UTF-8.
            throw new RuntimeException(e);
        }

        // Null data becomes empty, so the body is then just the parameter string.
        if (data == null) {
            data = new byte[0];
        }

        // Sized to exactly the two parts, so array() returns the whole buffer with no unused tail.
        ByteBuffer b = ByteBuffer.allocate(parameterStringBytes.length + data.length);
        b.put(parameterStringBytes);
        b.put(data);
        return b.array();
    }

    @Override
    public void logRequest(int requestNumber) {
        StringBuilder builder = new StringBuilder();
        builder.append("POSTing (request #" + requestNumber + ") to " + requestUrl + ", ");

        if (parameters != null && !parameters.isEmpty()) {
            // Take a copy of the parameters, in case we would need to change anything.
            Map<String, String> parametersToLog = new HashMap<String, String>(parameters);
            // Masking happens on the copy, so the caller's map still holds the real password.
            if (parametersToLog.containsKey("pwd")) {
                parametersToLog.put("pwd", "<redacted>");
            }
            builder.append("params: " + parametersToLog);
        } else {
            builder.append("no params");
        }

        builder.append(", ");

        if (data != null) {
            // Concatenating a byte array prints its type and identity hash, not its contents.
            builder.append("data: " + data);
        } else {
            builder.append("no data");
        }

        AxisLog.d(builder.toString());
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        HttpURLConnection urlConnection = openConnection(requestUrl);

        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", contentType);
        urlConnection.setDoOutput(true); // This also enables POST.
        urlConnection.setFixedLengthStreamingMode(body.length);

        // Runs after the standard settings, so the global hook can override any of them, and it
        // receives the device and token.
        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(urlConnection, device,
                cancellationToken);

        return urlConnection;
    }

    @Override
    public void makeRequest(HttpURLConnection urlConnection) throws IOException {
        OutputStream output = urlConnection.getOutputStream();
        try {
            output.write(body);
        } finally {
            output.close();
        }
    }

    @Override
    public void reconfigureRequestUrl() {
        // MakeRequestCallable calls this before each send, letting the global URL configuration
        // rewrite the address for the device.
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);
    }
}

/*
 * Performs one VAPIX request end to end: it numbers the request for logging, lets the request
 * rewrite its URL, sends it through the digest helper with the device's stored authentication
 * session, saves the updated session, and maps the HTTP status to a parsed result or a specific
 * VapixException. A cancellation seen after the attempt overrides whatever the attempt produced.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executes an HTTP request
 */
class MakeRequestCallable<T> implements Callable<T> {
    /**
     * Shared by every instance, so request numbers are unique across threads and tie together the
     * log lines of one request.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(0);

    private final VapixDevice device;
    private final VapixRequest request;
    private final ResponseParser<T> responseParser;
    private final CancellationToken cancellationToken;
    /**
     * Set at the start of call and read by sendRequestToDevice for its log lines.
     */
    private int requestNumber;

    MakeRequestCallable(
            VapixDevice device,
            VapixRequest request,
            ResponseParser<T> responseParser,
            CancellationToken cancellationToken) {
        this.device = device;
        this.request = request;
        this.responseParser = responseParser;
        this.cancellationToken = cancellationToken;
    }

    @Override
    public T call() throws InvalidCredentialsVapixException, NoContactVapixException,
            InvalidRequestVapixException, NotFoundVapixException {
        requestNumber = requestCounter.incrementAndGet();

        // Must run before sending, so the connection is opened against the globally configured
        // URL.
        request.reconfigureRequestUrl();

        try {
            return sendRequestToDevice();
        } finally {
            // Throwing from finally discards a returned value or a VapixException, so a cancelled
            // request always ends with the token's cancellation exception.
            if (cancellationToken.isCancellationRequested()) {
                AxisLog.i("Request cancelled (request #" + requestNumber + ")");
            }
            cancellationToken.throwIfCancellationRequested();
        }
    }

    private T sendRequestToDevice()
            throws InvalidCredentialsVapixException, NoContactVapixException,
            InvalidRequestVapixException, NotFoundVapixException {
        HttpURLConnection connection = null;
        try {
            request.logRequest(requestNumber);
            HttpDigestAuthenticationSession session =
                    HttpDigestAuthenticationSessions.getSessionForDevice(device);
            Pair<HttpURLConnection, HttpDigestAuthenticationSession> result =
                    VapixHttpDigestHelper.makeRequest(device, request, session, cancellationToken);
            connection = result.first;
            HttpDigestAuthenticationSessions.setSessionForDevice(device, result.second);

            AxisLog.d("Response (request #" + requestNumber + "): " + connection.getResponseCode()
                    + " " + connection.getResponseMessage());

            // Non-2xx statuses map to exceptions: 401 to InvalidCredentialsVapixException with the
            // server's challenges, 400 to InvalidRequestVapixException, 404 to
            // NotFoundVapixException, and any other code, such as 500, to NoContactVapixException.
            if (!isHttpResponse2xxOk(connection)) {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AxisLog.w("Unauthorized (request #" + requestNumber + ")");
                    throw createInvalidCredentialsException(device.getUsername(), connection);
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // The warning is skipped when cancellation is requested, because call then
                    // replaces this exception with the cancellation.
                    if (!cancellationToken.isCancellationRequested()) {
                        AxisLog.w("Request failed (request #" + requestNumber + "): "
                                + connection.getResponseCode() + ", '"
                                + connection.getResponseMessage() + "'");
                    }

                    throw new InvalidRequestVapixException(
                            "HTTP error: " + connection.getResponseCode() + ", '"
                                    + connection.getResponseMessage() + "'");
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (!cancellationToken.isCancellationRequested()) {
                        AxisLog.w("Not found (request #" + requestNumber + "): "
                                + connection.getResponseCode() + ", '"
                                + connection.getResponseMessage() + "'");
                    }

                    throw new NotFoundVapixException(connection.getResponseMessage());
                } else {
                    if (!cancellationToken.isCancellationRequested()) {
                        AxisLog.w("Request failed (request #" + requestNumber + ")");
                    }

                    throw new NoContactVapixException(
                            connection.getResponseCode(), connection.getResponseMessage());
                }
            }

            // Parsing happens before the finally block disconnects, so the parser must read the
            // whole response here.
            return responseParser.parseResponse(connection, requestNumber);
        } catch (IOException exception) {
            AxisLog.w("Request failed with an IOException (request #" + requestNumber + "): "
                    + exception);
            throw new NoContactVapixException(exception);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects every WWW-Authenticate value into the message; values A and B give challenge(s):
     * WWW-Authenticate = "A", "B".
     */
    private InvalidCredentialsVapixException createInvalidCredentialsException(
            String username, HttpURLConnection connection) {
        StringBuilder builder = new StringBuilder();

        Map<String, List<String>> headers = connection.getHeaderFields();
        for (String headerKey : headers.keySet()) {
            // equalsIgnoreCase also copes with the null key that HttpURLConnection uses for the
            // status line.
            if ("www-authenticate".equalsIgnoreCase(headerKey)) {
                for (String header : headers.get(headerKey)) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append("\"" + header + "\"");
                }
            }
        }

        String message = "Authentication failed for user name '" + username + "'";

        if (builder.length() > 0) {
            message += ", challenge(s): WWW-Authenticate = " + builder.toString();
        }

        return new InvalidCredentialsVapixException(message);
    }

    private boolean isHttpResponse2xxOk(HttpURLConnection connection) throws IOException {
        // 200 through 299 count as success, so 204 passes and 300 does not.
        return connection.getResponseCode() >= 200 && connection.getResponseCode() < 300;
    }
}

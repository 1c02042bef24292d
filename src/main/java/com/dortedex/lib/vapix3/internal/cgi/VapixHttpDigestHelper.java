package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

// Helper methods to make requests which handle HTTP digest authentication (challenge/response)
class VapixHttpDigestHelper {

    /**
     * Sends the request and answers at most one digest challenge by resending once with an
     * Authorization header. Pass the returned session into the next call so later requests
     * authenticate up front. The session may be null.
     */
    static Pair<HttpURLConnection, HttpDigestAuthenticationSession> makeRequest(
            final VapixDevice device, final VapixRequest vapixRequest,
            HttpDigestAuthenticationSession httpDigestAuthenticationSession, CancellationToken ct)
            throws IOException {

        // An AtomicReference lets the cancellation callback, which can run on another thread,
        // disconnect whichever connection is current, including the resent one.
        final AtomicReference<HttpURLConnection> connectionRef = new AtomicReference<>();

        // First make sure that if the cancellation token is cancelled, we disconnect the connection
        ct.register(new Runnable() {
            @Override
            public void run() {
                // Disconnect the connection on a background thread
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        HttpURLConnection conn = connectionRef.get();
                        if (conn != null) {
                            conn.disconnect();
                        }
                        return null;
                    }
                });
            }
        });

        connectionRef.set(vapixRequest.createAndConfigureRequest());

        /*
            Very basic sanity check to make sure library developers are being good boys and girls
            when extending this library by writing new methods. Checking if request is "get" is
            used because when using the HttpUrlConnection API, the real request is made to the
            server when input is read (meaning when getInputStream is called). In the context of
            using content-types like "application/x-www-form-urlencoded", parameters are appended
            to the request via the HttpUrlConnection's getOutputStream, which is obviously illegal
            if the request is GET.
        */
        if (connectionRef.get().getDoOutput() &&
                (connectionRef.get().getRequestMethod().equalsIgnoreCase("get"))) {
            throw new IllegalArgumentException("Request is illegal, using GET with output");
        }

        // Camera has support for HTTP Digest authentication.
        // If there is a httpDigestAuthenticationSession we have already authenticated and now we
        // want to increment the nonce counter and create the required Authorization header.
        // NOTE: Only supported if the http client directly targets the camera (not for proxies).

        if (httpDigestAuthenticationSession != null && !device.usesProxyUrl()) {

            // Create the http authorization header using nonce-counter, etc
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(
                    connectionRef.get(),
                    device.getUsername(),
                    device.getPassword(),
                    httpDigestAuthenticationSession);
            // Increment the nonce count
            httpDigestAuthenticationSession.incrementNonceCount();
        }

        // Stop here if we are cancelled
        ct.throwIfCancellationRequested();

        // Make the request
        vapixRequest.makeRequest(connectionRef.get());

        // Have we encountered http authentication, if so we must authenticate
        boolean didHandleChallenge;
        // If checking the response throws, the connection is disconnected before rethrowing so it
        // is not left open.
        try {
            //noinspection ConstantConditions
            didHandleChallenge = HttpUrlConnectionDigestHelper
                    .isResponseContainingChallenge(connectionRef.get());
        } catch (Exception e) {
            connectionRef.get().disconnect();
            throw e;
        }

        // Through a proxy the challenge is not answered, so the challenged connection is returned
        // as it is.
        if (didHandleChallenge &&
                !device.usesProxyUrl()) {

            // Create a authentication session based on server response
            AxisLog.d("HTTP digest challenge received for request to " +
                    removePassword(connectionRef.get().getURL().toString()));
            connectionRef.get().disconnect();   // Close old connection
            httpDigestAuthenticationSession = HttpUrlConnectionDigestHelper
                    .createAuthenticationSessionFromChallenge(connectionRef.get());

            // Now resend the request with a proper Digest authorization header
            connectionRef.set(vapixRequest.createAndConfigureRequest());

            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(
                    connectionRef.get(),
                    device.getUsername(),
                    device.getPassword(),
                    httpDigestAuthenticationSession);
            // Every use of a session increments the nonce count, so the next request built from it
            // sends a higher count.
            httpDigestAuthenticationSession.incrementNonceCount();

            AxisLog.d("Resending request to " + removePassword(connectionRef.get().getURL().toString()));

            // Checked again so that a cancellation arriving during the first round trip stops the
            // second request.
            ct.throwIfCancellationRequested();

            vapixRequest.makeRequest(connectionRef.get());
        }

        // Return a pair of http connection and the authentication session (which may be null)
        return new Pair<>(connectionRef.get(), httpDigestAuthenticationSession);
    }

    /**
     * Only query parameters that start after ? or & are masked. For example,
     * "a.cgi?user=x&password=pw&b=1" becomes "a.cgi?user=x&password=<redacted>&b=1".
     */
    private static String removePassword(String url) {
        return url != null ? url.replaceAll("([?&])password=[^&]*", "$1password=<redacted>") : null;
    }
}

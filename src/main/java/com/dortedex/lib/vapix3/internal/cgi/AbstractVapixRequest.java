/*
 * Shared base for VAPIX HTTP requests: it opens connections with a 30 second connect and read
 * timeout and a fixed extra header, and for HTTPS installs a TLS context built on the globally
 * configured trust manager plus a stricter hostname check; subclasses call openConnection and
 * override makeRequest to write a body.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.support.annotation.NonNull;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

abstract class AbstractVapixRequest implements VapixRequest {
    static final int URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000;
    /**
     * Starts at the 30 second constant; subclasses change it through setConnectionTimeoutMillis
     * before openConnection runs, since the value is read only there.
     */
    private int connectionTimeoutMillis = URL_CONNECTION_CONNECT_TIMEOUT_MILLIS;

    @Override
    public void logRequest(int requestNumber) {
        AxisLog.d("Making request #" + requestNumber);
    }

    protected void setConnectionTimeoutMillis(int timeoutMillis){
        this.connectionTimeoutMillis = timeoutMillis;
    }

    @NonNull
    protected HttpURLConnection openConnection(@NonNull URL requestUrl) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();

        if (urlConnection instanceof HttpsURLConnection) {
            try {
                urlConnection = initSslForConnection((HttpsURLConnection) urlConnection);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // SSL setup failures are reported as IOException, so callers handle them like any
                // other connection error.
                throw new IOException("Failed to init ssl for url: " + requestUrl + ", error: " + e.getMessage());
            }
        }

        urlConnection.setConnectTimeout(connectionTimeoutMillis);
        // The read timeout is fixed; no setter for it exists in this class.
        urlConnection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);
        urlConnection.addRequestProperty("Axis-Orig-Sw", "true");
        return urlConnection;
    }

    /**
     * Default sends no body; HttpPostDataVapixRequest overrides this to write its POST body.
     */
    @Override
    public void makeRequest(HttpURLConnection urlConnection) throws IOException {

    }

    @NonNull
    private HttpsURLConnection initSslForConnection(@NonNull final HttpsURLConnection urlConnection)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{VapixGlobalConfig.getTrustManagerInstance()},
                new SecureRandom());
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        // Accepts a host only if it equals the host of this connection's URL, the session is still
        // valid and the platform's default verifier also agrees; any failed check rejects the
        // connection.
        urlConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                String connectionUrlHost = urlConnection.getURL().getHost();
                if (!connectionUrlHost.equals(hostname)) {
                    return false;
                }
                if (!sslSession.isValid()) {
                    return false;
                }

                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        });
        return urlConnection;
    }
}

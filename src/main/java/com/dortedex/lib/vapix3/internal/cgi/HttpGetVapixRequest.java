/*
 * Builds a GET request whose URL, parameters included, is fixed when the object is made, and may
 * be replaced once through reconfigureRequestUrl. Each call to createAndConfigureRequest opens a
 * new connection to the current URL. The device and cancellation token are kept only to hand them
 * to the global URL and connection configuration.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * GET with the parameters in the query string. The request goes out when the response is read,
 * so makeRequest has nothing to send.
 */
class HttpGetVapixRequest extends AbstractVapixRequest {
    private URL requestUrl;
    private final VapixDevice device;
    private final CancellationToken cancellationToken;

    HttpGetVapixRequest(VapixDevice device, String path, Map<String, String> parameters,
                        CancellationToken cancellationToken) throws MalformedURLException {
        // The parameters go into the URL here, so a bad path or address fails the constructor with
        // MalformedURLException rather than the later send.
        requestUrl = CgiUrlBuilder.createUrl(device, path, parameters);
        this.device = device;
        this.cancellationToken = cancellationToken;
    }

    HttpGetVapixRequest(VapixDevice device, String path, Map<String, String> parameters,
                        int connectionTimeoutMillis, CancellationToken cancellationToken)
            throws MalformedURLException {
        this(device, path, parameters, cancellationToken);
        // Only this overload sets a connection timeout; the other leaves whatever
        // AbstractVapixRequest holds.
        setConnectionTimeoutMillis(connectionTimeoutMillis);
    }

    @Override
    public void logRequest(int requestNumber) {
        // The query is left out, as it may hold credentials.
        AxisLog.d("GETting (request #" + requestNumber + ") from " + requestUrl.getProtocol()
                + "://" + requestUrl.getAuthority() + requestUrl.getPath());
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        HttpURLConnection urlConnection = openConnection(requestUrl);
        urlConnection.setRequestMethod("GET");
        // Runs after setRequestMethod, so the global configuration receives a connection already
        // set to GET, and nothing here overwrites what it changes.
        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(urlConnection,
                device, cancellationToken);
        return urlConnection;
    }

    @Override
    public void reconfigureRequestUrl() {
        // The field is replaced rather than edited, so logRequest and every later connection use
        // the URL the configuration returns.
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);
    }
}

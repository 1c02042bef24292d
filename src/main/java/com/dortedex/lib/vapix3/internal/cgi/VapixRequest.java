package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * One HTTP request to a device. It may be built and sent twice, the second time with a digest
 * Authorization header after a challenge.
 */
interface VapixRequest {

    void logRequest(int requestNumber);

    /**
     * Applies the global URL configuration; called once before the request is first built.
     */
    void reconfigureRequestUrl();

    HttpURLConnection createAndConfigureRequest() throws IOException;

    /**
     * Sends the body, if any, on a connection made by createAndConfigureRequest.
     */
    void makeRequest(HttpURLConnection urlConnection) throws IOException;
}

package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Turns the body of a successful (2xx) response into a result.
 */
interface ResponseParser<T> {

    T parseResponse(HttpURLConnection connection, int requestNumber) throws IOException;
}

/*
 * Rewrites URLs so that the port is always explicit, and strips a leading http or https scheme
 * from an address.
 */
package com.dortedex.avhs.helpers;

import java.net.URI;
import java.net.URISyntaxException;

public class URLHelper {

    private static final String HTTPS_SCHEME = "https";
    private static final int HTTPS_PORT = 443;
    private static final int HTTP_PORT = 80;

    public String createHttpUrlWithPortIfNeeded(String url, boolean useHttps) {
        try {
            URI uri = new URI(url);
            StringBuilder urlBuilder = new StringBuilder();

            int port = uri.getPort();
            if (useHttps || HTTPS_SCHEME.equals(uri.getScheme())) {
                port = HTTPS_PORT;
            }

            if (-1 == port) {
                port = HTTP_PORT;
            }

            urlBuilder.append(uri.getScheme()).append("://");

            if (uri.getRawUserInfo() != null) {
                urlBuilder.append(uri.getRawUserInfo()).append("@");
            }

            urlBuilder.append(uri.getHost()).append(":").append(port)
                    .append(uri.getRawPath());

            if (uri.getRawQuery() != null) {
                urlBuilder.append("?").append(uri.getRawQuery());
            }

            return urlBuilder.toString();

        } catch (URISyntaxException e) {
            return url;
        }
    }

    public String getHostFromAddress(String address) {
        if (address.startsWith("https://")) {
            address = address.replaceFirst("https://", "");
        } else if (address.startsWith("http://")) {
            address = address.replaceFirst("http://", "");
        }
        return address;
    }
}

package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.vapix3.VapixDevice;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

final class CgiUrlBuilder {

    private CgiUrlBuilder() {
    }

    /**
     * The cgi path is resolved against the device's base URL; parameters, if any, become the query.
     */
    static URL createUrl(VapixDevice device, String cgi, Map<String, String> parameters)
            throws MalformedURLException {
        String query = getCgiParameterString(parameters);
        return new URL(device.getBaseUrl() + cgi + (query.isEmpty() ? "" : "?" + query));
    }

    /**
     * Form-encodes the parameters as "key=value&key=value", in the map's order. A null map gives "".
     */
    static String getCgiParameterString(Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(encode(parameter.getKey())).append('=')
                        .append(encode(parameter.getValue()));
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Shouldn't happen, as Java must support UTF-8.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Reads the whole body with the byte-array parser and decodes it into a String in the encoding
 * given to forEncoding.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Reads the whole response body as text in a fixed encoding.
 */
final class StringResponseParser implements ResponseParser<String> {
    private final String encoding;

    private StringResponseParser(String encoding) {
        this.encoding = encoding;
    }

    static ResponseParser<String> forEncoding(String encoding) {
        return new StringResponseParser(encoding);
    }

    @Override
    public String parseResponse(HttpURLConnection connection, int requestNumber)
            throws IOException {
        // An unknown encoding name fails here, at parse time, with UnsupportedEncodingException,
        // not when the parser is created.
        return new String(ByteArrayResponseParser.INSTANCE.parseResponse(connection, requestNumber),
                encoding);
    }
}

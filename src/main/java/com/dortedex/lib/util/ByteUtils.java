package com.dortedex.lib.util;

import java.nio.charset.Charset;

public class ByteUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return the bytes decoded as UTF-8, or null for null
     */
    public static String bytesToUtf8String(byte[] bytes) {
        return bytes != null ? new String(bytes, UTF_8) : null;
    }
}

package com.dortedex.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {

    /**
     * Reads an InputStream and converts it to a String. Lines are concatenated
     * without line separators.
     *
     * @return The stream converted in string representation.
     */
    public static String toString(InputStream is, String encoding) {

        // A null stream gives null, not an empty string.
        if (is == null) {
            return null;
        }

        // The given encoding is applied; a null encoding uses the default charset.

        BufferedReader br = new BufferedReader(encoding == null
                ? new InputStreamReader(is)
                : new InputStreamReader(is, Charset.forName(encoding)));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // readLine drops the line terminators, so "a\nb" becomes "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

}

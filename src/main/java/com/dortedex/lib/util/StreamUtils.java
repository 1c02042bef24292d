package com.dortedex.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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

        // The encoding parameter is not used; the default charset is applied.

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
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

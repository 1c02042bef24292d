/*
 * Parses newline-separated "key=value" text into a map, splitting each trimmed line at its first
 * "=" only, so "a=b=c" gives key "a" and value "b=c".
 */
package com.dortedex.lib.vapix3.helpers;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class KeyValueParserHelper {
    private static final String LINE_SEPARATOR = "\n";
    private static final String KEY_VALUE_SEPARATOR = "=";

    @NonNull
    public static Map<String, String> parseKeyValues(@NonNull String keyValueString) {
        Map<String, String> keyValues = new HashMap<String, String>();
        String[] lines = keyValueString.split(LINE_SEPARATOR);
        for (String line : lines) {
            String[] properties = line.trim().split(KEY_VALUE_SEPARATOR, 2);
            // Lines with no "=" are skipped, and a repeated key keeps its last value.
            if (properties.length == 2) {
                keyValues.put(properties[0], properties[1]);
            }
        }
        return keyValues;
    }
}

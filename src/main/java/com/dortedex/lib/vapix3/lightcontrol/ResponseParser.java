/*
 * Turns the raw body of a light level read into a key/value map by passing it unchanged to
 * KeyValueParserHelper.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import android.support.annotation.NonNull;

import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.util.Map;

class ResponseParser {

    static Map<String, String> parseGetLightControlLevelResponse(@NonNull String rawValue) {
        return KeyValueParserHelper.parseKeyValues(rawValue);
    }

}

package com.dortedex.lib.vapix3.ptz;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseParser {

    private static final String LINE_SEPARATOR = "\n";

    /**
     * Matches lines like "presetposno3=Door", where group 1 is "3" and group 2 is "Door". The name
     * must be non-empty.
     */
    private static final String GET_PRESETS_RESPONSE_REGEX =
            "^presetposno(\\d+)=(.+)";

    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER = 1;

    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NAME = 2;

    private static Pattern GET_PRESETS_RESPONSE_PATTERN =
            Pattern.compile(GET_PRESETS_RESPONSE_REGEX);

    /**
     * Parses the response to a PTZ info request.
     *
     * @param responseString string to parse
     * @return Map<String,String> key-value pairs of properties
     *         returned from the camera, or null if there are none.
     */
    @Nullable
    static Map<String, String> parseGetInfoResponse(@NonNull String responseString) {
        Map<String, String> response = KeyValueParserHelper.parseKeyValues(responseString);
        // An empty map becomes null, so callers of getInfoAsync must null-check the result.
        return (response.isEmpty()) ? null : response;
    }

    /**
     * Parses the response to a PTZ center request.
     *
     * @param responseString string to parse
     * @return Map<String,String> key-value pairs describing the PTZ after centering
     */
    static Map<String, String> parseCenterResponse(@NonNull String responseString)
            throws VapixPtzException {
        return parseQueryPositionResponse(responseString);
    }

    /**
     * Parses the response to a PTZ relative zoom request.
     *
     * @param responseString string to parse
     * @return Map<String, String> key-value pairs describing the PTZ after zooming
     */
    static Map<String, String> parseZoomResponse(@NonNull String responseString)
            throws VapixPtzException {
        return parseQueryPositionResponse(responseString);
    }

    /**
     * Parses the response to a PTZ presets request.
     *
     * @param responseBytes data to parse
     * @return SparseArray<String> map of preset numbers to names, or null if there are none
     */
    @Nullable
    static SparseArray<String> parseGetPresetsResponse(@NonNull byte[] responseBytes) {
        SparseArray<String> presets = parsePresets(responseBytes);
        if (presets.size() == 0) {
            return null;
        }
        return presets;
    }

    /**
     * This is parser of a ptz response that contains position info, e.g. pan, tilt, zoom.
     * Some methods in the cgi generate this.
     */
    private static Map<String, String> parseQueryPositionResponse(@NonNull String responseString)
            throws VapixPtzException {
        Map<String, String> response = KeyValueParserHelper.parseKeyValues(responseString);
        // Unlike the info response, an empty position response is an error. The message carries
        // the raw body.
        if (response.isEmpty()) {
            throw new VapixPtzException("Failed to parse PTZ response: " + responseString);
        }
        return response;
    }

    @NonNull
    private static SparseArray<String> parsePresets(@NonNull byte[] responseBytes) {
        String responseString = convertByteArrayToEncodedString(responseBytes);
        SparseArray<String> presets = new SparseArray<>();
        // Splits on "\n" only. The trim in parsePreset removes the trailing "\r" of CRLF lines.
        String[] splitString = responseString.split(LINE_SEPARATOR);
        for (String stringLine : splitString) {
            parsePreset(presets, stringLine);
        }
        return presets;
    }

    private static void parsePreset(@NonNull SparseArray<String> presets,
                                    @NonNull String stringLine) {
        stringLine = (stringLine.trim());
        Matcher matcher = GET_PRESETS_RESPONSE_PATTERN.matcher(stringLine);
        if (matcher.find()) {
            // A later line with the same number replaces the earlier name. Digits beyond int range
            // make parseInt throw NumberFormatException, which is not caught here.
            presets.put(
                    Integer.parseInt(matcher.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER)),
                    matcher.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NAME));
        } else {
            // Non-matching lines, including empty ones, are logged and skipped.
            AxisLog.e("Ignoring badly formed preset from camera: '" + stringLine + "'");
        }
    }

    @NonNull
    private static String convertByteArrayToEncodedString(@NonNull byte[] responseData) {
        try {
            // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes. A
            // multibyte UTF-8 name appears as several chars.
            return new String(responseData, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // The empty result yields no presets, so the caller gets null.
            AxisLog.exceptionWithStackTrace(e);
            return "";
        }
    }
}

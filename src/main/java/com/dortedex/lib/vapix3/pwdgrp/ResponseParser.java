/*
 * Interprets the text bodies returned by user and group requests. One method turns a group listing
 * into a map from group name to member names. Two others scan a reply for an error marker and
 * throw if they find one. All methods are static and keep no state; the precompiled patterns are
 * shared across calls.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import android.text.TextUtils;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ResponseParser {

    /**
     * MULTILINE lets ^ and $ anchor at each line, so every line of the form name="members" is a
     * separate match.
     */
    private static final Pattern GET_GROUPS_RESPONSE_PATTERN =
            Pattern.compile("^(.*)=\"(.*)\"$", Pattern.MULTILINE);
    /**
     * Matches either a line that starts with "Error" in any case, or an HTML body whose text
     * begins with "Error:".
     */
    private static final Pattern ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN =
            Pattern.compile("^Error(.*)$|<body[^>]*>Error:([^<]*)",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Blocks instantiation, since the class offers only static methods.
     */
    private ResponseParser() {
    }

    static Map<String, Set<String>> parseGetGroupsResponse(String responseData) {
        Map<String, Set<String>> groups = new HashMap<>();

        Matcher matcher = GET_GROUPS_RESPONSE_PATTERN.matcher(responseData);
        while (matcher.find()) {
            String groupName = matcher.group(1);
            // For example, admin="root,bob" maps "admin" to {root, bob}. viewer="" splits into one
            // empty string and gets an empty set. A repeated group name overwrites the earlier
            // entry, and names are not trimmed.
            String[] userNames = matcher.group(2).split(",");

            if (userNames.length == 1 && TextUtils.isEmpty(userNames[0])) {
                groups.put(groupName, Collections.<String>emptySet());
            } else {
                groups.put(groupName, arrayToImmutableSet(userNames));
            }
        }

        return groups;
    }

    static void validateAddUserAccountResponse(String responseData)
            throws InvalidRequestVapixException {
        Matcher matcher = ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN.matcher(responseData);
        if (matcher.find()) {
            // Group 1 holds whatever follows "Error" on a plain line, colon included. Group 2
            // holds the body text after "Error:" up to the next tag, so "<body>Error: name
            // taken</body>" yields " name taken".
            throw new InvalidRequestVapixException("Failed to add user: " +
                    (matcher.group(1) != null ?
                            matcher.group(1) :
                            matcher.group(2) != null ? matcher.group(2) : "Unknown error")
            );
        }
    }

    static void validateUpdateUserAccountResponse(String responseData)
            throws InvalidRequestVapixException {
        Matcher matcher = ADD_OR_UPDATE_USER_ACCOUNT_ERROR_PATTERN.matcher(responseData);
        if (matcher.find()) {
            throw new InvalidRequestVapixException("Failed to update user: " +
                    (matcher.group(1) != null ?
                            matcher.group(1) :
                            matcher.group(2) != null ? matcher.group(2) : "Unknown error")
            );
        }
    }

    /**
     * An empty array comes from input such as "," because split drops trailing empty strings.
     * Duplicate names collapse into one entry, and all three branches return unmodifiable sets.
     */
    private static Set<String> arrayToImmutableSet(String[] array) {
        Set<String> set;

        if (array.length == 0) {
            set = Collections.emptySet();
        } else if (array.length == 1) {
            set = Collections.singleton(array[0]);
        } else {
            set = new HashSet<>(array.length);
            Collections.addAll(set, array);
            set = Collections.unmodifiableSet(set);
        }

        return set;
    }
}

/*
 * Accepts a username only if the whole string has 1 to 32 characters, all from the pattern's
 * character class.
 */
package com.dortedex.avhs.helpers;

import java.util.regex.Pattern;

public final class UsernameValidator {
    private UsernameValidator() {}

    public static boolean isUsernameValid(String username) {
        Pattern pattern = Pattern.compile("^[\\w-_@+.]{1,32}$");
        return pattern.matcher(username).matches();
    }
}

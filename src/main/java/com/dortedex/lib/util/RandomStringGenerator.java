/*
 * Builds random strings from a given character set using SecureRandom.
 */
package com.dortedex.lib.util;

import java.security.SecureRandom;

public class RandomStringGenerator {
    private static final char[] VALID_PASSWORD_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
        .toCharArray();

    @Deprecated
    public String generatePassword(int length) {
        return generateRandomStringFromChars(VALID_PASSWORD_CHARACTERS, length);
    }

    public String generateRandomStringFromChars(char[] validChars, int length) {
        StringBuilder pwd = new StringBuilder();
        SecureRandom random = new SecureRandom();

        while (length-- > 0) {
            // Each character is drawn uniformly from validChars. A length of zero or less gives an
            // empty string.
            pwd.append(validChars[random.nextInt(validChars.length)]);
        }

        return pwd.toString();
    }
}

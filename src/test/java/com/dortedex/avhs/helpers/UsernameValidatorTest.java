/*
 * Checks the username rule at its edges: allowed sign characters, exactly 32 against 33
 * characters, empty input, a space and a slash.
 */
package com.dortedex.avhs.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UsernameValidatorTest {

    @Test
    public void acceptsOneToThirtyTwoWordCharactersAndSigns() {
        assertTrue(UsernameValidator.isUsernameValid("anna.b-c_d+e@home"));
        // These 32 characters are accepted, while the next line's 33 are rejected.
        assertTrue(UsernameValidator.isUsernameValid("abcdefghijklmnopqrstuvwxyz012345"));
        assertFalse(UsernameValidator.isUsernameValid("abcdefghijklmnopqrstuvwxyz0123456"));
        assertFalse(UsernameValidator.isUsernameValid(""));
        assertFalse(UsernameValidator.isUsernameValid("anna b"));
        assertFalse(UsernameValidator.isUsernameValid("anna/b"));
    }
}

/*
 * Classifies version strings through Version and the two ServerInfo limits, covering both bounds
 * of the supported range, values just outside it and an unparseable string.
 */
package com.dortedex.avhs.data;

import static org.junit.Assert.assertEquals;

import com.dortedex.lib.data.Version;

import org.junit.Test;

/**
 * The login accepts a server only when its version string lies within [2.24, 4.0.34.5].
 */
public class ServerInfoTest {

    private static String classify(String version) {
        Version v = Version.fromString(version);
        // The too-old check runs first, so a version that fails both checks reads as old.
        return ServerInfo.isServerVersionTooOld(v) ? "old" : ServerInfo.isServerVersionTooNew(v) ? "new" : "ok";
    }

    @Test
    public void serverVersionIsCheckedAgainstSupportedRange() {
        assertEquals("old", classify("2.23.99"));
        assertEquals("ok", classify("2.24"));
        assertEquals("ok", classify("2.24.0.0"));
        assertEquals("ok", classify("2.100"));      // numeric, not lexical, comparison
        assertEquals("ok", classify("4.0.34.5"));
        assertEquals("new", classify("4.0.34.6"));
        assertEquals("new", classify("10.0"));
        // A string that is not a version is classified as too old.
        assertEquals("old", classify("not a version"));
    }
}

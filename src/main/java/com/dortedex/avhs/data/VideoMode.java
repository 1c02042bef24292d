package com.dortedex.avhs.data;

/**
 * The mode of the video screen. The ordinal is stored in the session prefs and LIVE, the first
 * constant, is what is read back when nothing is stored, so the order must stay.
 */
public enum VideoMode {
    LIVE,
    PLAYBACK,
    EXPORT
}

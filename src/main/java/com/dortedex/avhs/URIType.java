/*
 * Kinds of deep link that LinkSessionHandler assigns after parsing a URI.
 */
package com.dortedex.avhs;

public enum URIType {
    CREDENTIALS,
    LIVEVIEW,
    PLAYBACK,
    UNKNOWN
}

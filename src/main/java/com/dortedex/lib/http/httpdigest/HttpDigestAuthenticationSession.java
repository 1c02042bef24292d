package com.dortedex.lib.http.httpdigest;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * What a digest challenge gave (realm, nonce, opaque, qop) plus the client's cnonce and the nonce
 * count, so later requests to the same server can authenticate without a new challenge.
 */
public class HttpDigestAuthenticationSession {

    private static final SecureRandom RANDOM = new SecureRandom();

    final String realm;
    final String nonce;
    final String opaque;
    /** "auth" when the server offered it, null for the RFC 2069 form without qop. */
    final String qop;
    final String cnonce;
    private int nonceCount = 1;

    HttpDigestAuthenticationSession(String realm, String nonce, String opaque, String qop) {
        this.realm = realm;
        this.nonce = nonce;
        this.opaque = opaque;
        this.qop = qop;
        this.cnonce = String.format(Locale.US, "%016x", RANDOM.nextLong());
    }

    /** The nc value of the next request, as 8 hex digits. */
    synchronized String getNonceCount() {
        return String.format(Locale.US, "%08x", nonceCount);
    }

    public synchronized void incrementNonceCount() {
        nonceCount++;
    }
}

package com.dortedex.avhs.storage;

import java.util.Map;

/**
 * Wraps a map of session preferences, readable only from within this package
 * through getSession().
 */
public final class PrefsSession {

    /**
     * Keeps the given map itself, not a copy, so later changes to it show through getSession.
     */
    PrefsSession(Map<String, ?> session) {
        this.session = session;
    }

    /**
     * @return a map of all session preferences and encrypted strings.
     */
    Map<String, ?> getSession() {
        return session;
    }

    private final Map<String, ?> session;
}

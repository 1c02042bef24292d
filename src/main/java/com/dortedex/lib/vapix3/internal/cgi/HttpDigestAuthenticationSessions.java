package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The digest session last agreed with each device object, so later requests to it authenticate up
 * front instead of being challenged again. Held weakly: a session goes with its device.
 */
final class HttpDigestAuthenticationSessions {
    private static final Map<VapixDevice, HttpDigestAuthenticationSession> SESSIONS =
            Collections.synchronizedMap(new WeakHashMap<VapixDevice, HttpDigestAuthenticationSession>());

    private HttpDigestAuthenticationSessions() {
    }

    static HttpDigestAuthenticationSession getSessionForDevice(VapixDevice device) {
        return SESSIONS.get(device);
    }

    static void setSessionForDevice(VapixDevice device, HttpDigestAuthenticationSession session) {
        SESSIONS.put(device, session);
    }
}

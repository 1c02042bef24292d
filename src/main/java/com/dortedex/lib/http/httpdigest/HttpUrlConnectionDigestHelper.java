package com.dortedex.lib.http.httpdigest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest access authentication (RFC 2617, MD5, qop=auth) on HttpURLConnection.
 */
public class HttpUrlConnectionDigestHelper {

    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String DIGEST = "Digest";
    private static final String QOP_AUTH = "auth";
    private static final Pattern PARAM = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s,]*))");
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * True when the response is a 401 carrying a Digest challenge.
     */
    public static boolean isResponseContainingChallenge(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && getDigestChallenge(connection) != null;
    }

    /**
     * Reads the Digest challenge of a 401 response (also after disconnect, as the headers are kept).
     */
    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(HttpURLConnection connection) throws IOException {
        String challenge = getDigestChallenge(connection);
        if (challenge == null) {
            throw new IOException("No digest challenge in response");
        }
        Map<String, String> params = new HashMap<>();
        Matcher m = PARAM.matcher(challenge.substring(DIGEST.length()));
        while (m.find()) {
            params.put(m.group(1).toLowerCase(Locale.US), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        String qop = null;
        if (params.containsKey("qop")) {
            for (String offered : params.get("qop").split(",")) {
                if (QOP_AUTH.equalsIgnoreCase(offered.trim())) {
                    qop = QOP_AUTH;
                }
            }
        }
        return new HttpDigestAuthenticationSession(params.get("realm"), params.get("nonce"), params.get("opaque"), qop);
    }

    /**
     * Sets the Authorization header for the connection's method and URI, using the session's
     * current nonce count (the caller increments it afterwards).
     */
    public static void addAuthorizationHeaderToRequest(HttpURLConnection connection, String username, String password,
                                                       HttpDigestAuthenticationSession session) {
        String uri = connection.getURL().getFile();
        if (uri.isEmpty()) {
            uri = "/";
        }
        String nc = session.getNonceCount();
        String ha1 = md5Hex(username + ":" + session.realm + ":" + password);
        String ha2 = md5Hex(connection.getRequestMethod() + ":" + uri);
        String response = session.qop != null
                ? md5Hex(ha1 + ":" + session.nonce + ":" + nc + ":" + session.cnonce + ":" + session.qop + ":" + ha2)
                : md5Hex(ha1 + ":" + session.nonce + ":" + ha2);

        StringBuilder header = new StringBuilder(DIGEST)
                .append(" username=\"").append(username)
                .append("\", realm=\"").append(session.realm)
                .append("\", nonce=\"").append(session.nonce)
                .append("\", uri=\"").append(uri)
                .append("\", algorithm=MD5, response=\"").append(response).append('"');
        if (session.qop != null) {
            header.append(", qop=").append(session.qop)
                    .append(", nc=").append(nc)
                    .append(", cnonce=\"").append(session.cnonce).append('"');
        }
        if (session.opaque != null) {
            header.append(", opaque=\"").append(session.opaque).append('"');
        }
        connection.setRequestProperty(HEADER_AUTHORIZATION, header.toString());
    }

    private static String getDigestChallenge(HttpURLConnection connection) {
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (HEADER_WWW_AUTHENTICATE.equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    if (value.regionMatches(true, 0, DIGEST + " ", 0, DIGEST.length() + 1)) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(ISO_8859_1))) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Runs a loopback HTTP server that answers requests without a valid digest answer with 401, then
 * drives HttpUrlConnectionDigestHelper through one challenge and three retries on plain
 * HttpURLConnection objects. The handler and the test share acceptedNc: each accepted request
 * appends its nc value, and the last assertion reads that list once the server has stopped. The
 * session is built from the first 401 response and reused for every retry, so the order of
 * building the header and raising the count decides which count each request carries.
 */
package com.dortedex.lib.http.httpdigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local server challenges with RFC 2617 digest (qop=auth) and checks each answer the way a
 * camera does; the nonce count must go up with every request made from one session.
 */
public class HttpUrlConnectionDigestHelperTest {

    private static final String REALM = "testrealm@host.com";
    private static final String NONCE = "dcd98b7102dd2f0e8b11d0f600bfb0c093";
    private static final String PASSWORD = "Circle Of Life";

    /**
     * Filled by isValid on the server's handler thread; holds the nc of each accepted request in
     * arrival order.
     */
    private final List<String> acceptedNc = new ArrayList<>();

    @Test
    public void answersDigestChallengeWithIncreasingNonceCount() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                int status = auth != null && isValid(auth, exchange.getRequestMethod()) ? 200 : 401;
                // A Basic challenge comes before the Digest one, so the helper has to pick the
                // Digest header out of two WWW-Authenticate values.
                if (status == 401) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
                    exchange.getResponseHeaders().add("WWW-Authenticate",
                            "Digest realm=\"" + REALM + "\", qop=\"auth,auth-int\", nonce=\"" + NONCE + "\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"");
                }
                // A length of -1 sends no body, so the client sees only the status and headers.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/dir/index.html?a=1");
            HttpURLConnection first = (HttpURLConnection) url.openConnection();
            assertEquals(401, first.getResponseCode());
            assertTrue(HttpUrlConnectionDigestHelper.isResponseContainingChallenge(first));
            first.disconnect();
            HttpDigestAuthenticationSession session = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(first);

            for (int i = 0; i < 2; i++) {
                HttpURLConnection retry = (HttpURLConnection) url.openConnection();
                // The header is built from the session's current count before it is raised, so the
                // first retry sends 00000001 and the second 00000002.
                HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(retry, "Mufasa", PASSWORD, session);
                session.incrementNonceCount();
                assertEquals(200, retry.getResponseCode());
                retry.disconnect();
            }

            // Same session with a bad password: nc is now 00000003, but the response hash no
            // longer matches, so the request gets 401 and adds nothing to acceptedNc.
            HttpURLConnection wrong = (HttpURLConnection) url.openConnection();
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(wrong, "Mufasa", "wrong", session);
            assertEquals(401, wrong.getResponseCode());
            wrong.disconnect();
        } finally {
            server.stop(0);
        }
        assertEquals("[00000001, 00000002]", acceptedNc.toString());
    }

    private boolean isValid(String auth, String method) {
        Map<String, String> p = new HashMap<>();
        // Each key=value pair has either a quoted value in group 2, which may hold commas and
        // spaces, or a bare one in group 3, such as nc=00000001.
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^\\s,]*))").matcher(auth);
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        // HA1 takes the username the client sent, so the realm and password are what fix it;
        // another password gives another response.
        String ha1 = md5(p.get("username") + ":" + REALM + ":" + PASSWORD);
        String ha2 = md5(method + ":" + p.get("uri"));
        // The qop=auth form hashes HA1, nonce, nc, cnonce, the literal auth and HA2, so a changed
        // nc or cnonce changes the expected value.
        String expected = md5(ha1 + ":" + NONCE + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        // The URI must match with its query string, so a digest over just /dir/index.html fails.
        boolean valid = auth.startsWith("Digest ") && "/dir/index.html?a=1".equals(p.get("uri"))
                && "auth".equals(p.get("qop")) && expected.equals(p.get("response"));
        if (valid) {
            acceptedNc.add(p.get("nc"));
        }
        return valid;
    }

    private static String md5(String s) {
        try {
            // Signum 1 reads the digest as unsigned, and %032x restores leading zeros, so a digest
            // whose first byte is 0x0a still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

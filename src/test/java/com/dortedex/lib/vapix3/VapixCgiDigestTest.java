/*
 * Runs PtzClient and ParamClient against a loopback HttpServer that acts as the camera. The
 * handler reads the body, answers any request without a valid digest with a counted 401 challenge,
 * and otherwise records the method, path and decoded form and replies with the text the test put
 * in answer. Those fields are shared between handler and test: each test sets answer, calls a
 * client, waits through await, then checks what the server saw and what the client parsed. One
 * challenge per test means the first request went without credentials and the resent one passed.
 */
package com.dortedex.lib.vapix3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.lib.vapix3.ptz.PtzClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PTZ and parameter requests against a local camera stand-in that demands HTTP digest (RFC 2617,
 * MD5, qop=auth): the first request is challenged, the resent one must carry a valid response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VapixCgiDigestTest {
    private static final String USER = "root";
    private static final String PASSWORD = "s3cret";
    private static final String REALM = "camera";
    private static final String NONCE = "4f1c2a9d";
    /**
     * Key=value pairs of a digest header: quoted values land in group 2, bare ones such as
     * nc=00000001 in group 3.
     */
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))");

    private HttpServer server;
    /**
     * JUnit makes a new instance for each test, so each test starts at 0.
     */
    private int challenges;
    /**
     * Reply body for authorized requests; it must be set before the client is called, since the
     * handler calls getBytes on it.
     */
    private String answer;
    private String method;
    private String path;
    private Map<String, String> form;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is read before the auth check, so the authorized request's form is at
                // hand below.
                String body = readAll(exchange.getRequestBody());
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !digestValid(auth, exchange)) {
                    challenges++;
                    exchange.getResponseHeaders().add("WWW-Authenticate",
                            "Digest realm=\"" + REALM + "\", nonce=\"" + NONCE + "\", qop=\"auth\"");
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                    return;
                }
                method = exchange.getRequestMethod();
                path = exchange.getRequestURI().getPath();
                form = decodeForm(body);
                byte[] bytes = answer.getBytes("UTF-8");
                // The exact byte length lets the client read the reply to its end.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void ptzCenterIsPostedWithDigestAndPositionParsed() throws Exception {
        // Lines of name=value, which centerAsync is expected to return as a map.
        answer = "pan=12.5\ntilt=-4.25\nzoom=250\n";

        // The arguments reach the form as asserted below: camera 1, center 100,200, image size 640
        // by 480.
        Map<String, String> position = await(new PtzClient()
                .centerAsync(1, 100, 200, 640, 480, device(), new CancellationTokenSource().getToken()));

        assertEquals(1, challenges);
        assertEquals("POST", method);
        assertEquals("/axis-cgi/com/ptz.cgi", path);
        assertEquals("100,200", form.get("center"));
        assertEquals("640", form.get("imagewidth"));
        assertEquals("480", form.get("imageheight"));
        assertEquals("1", form.get("camera"));
        assertEquals("12.5", position.get("pan"));
        assertEquals("-4.25", position.get("tilt"));
        assertEquals("250", position.get("zoom"));
    }

    @Test
    public void parametersAreListedAndReturnedUnderTheNamesAsked() throws Exception {
        // The camera answers in its own letter case and with "root." in front.
        answer = "root.Properties.System.SerialNumber=ACCC8E012345\n"
                + "root.System.HTTPAuthRTSPOverHTTP=yes\n";

        // The names asked for: lower case without root., mixed case with root., and one the camera
        // does not list.
        Map<String, String> values = await(new ParamClient().getParametersAsync(device(),
                new CancellationTokenSource().getToken(),
                Arrays.asList("properties.system.serialnumber", "root.System.HTTPAuthRTSPOverHTTP",
                        "root.Unknown.Param"), 2000));

        assertEquals(1, challenges);
        assertEquals("/axis-cgi/param.cgi", path);
        assertEquals("list", form.get("action"));
        // The asked names are sent joined by commas, in the given order and unchanged.
        assertEquals("properties.system.serialnumber,root.System.HTTPAuthRTSPOverHTTP,root.Unknown.Param",
                form.get("group"));
        // Found under the name asked for, although the camera sent it in another case with root.
        // in front.
        assertEquals("ACCC8E012345", values.get("properties.system.serialnumber"));
        assertEquals("yes", values.get("root.System.HTTPAuthRTSPOverHTTP"));
        // A name missing from the answer is left out of the map.
        assertFalse(values.containsKey("root.Unknown.Param"));
    }

    private VapixDevice device() {
        // Points at the loopback server's port, with the same user and password digestValid
        // checks.
        return new VapixDevice("127.0.0.1", server.getAddress().getPort(), USER, PASSWORD,
                "ACCC8E012345");
    }

    private static <T> T await(Task<T> task) throws Exception {
        // A timeout fails with this message instead of blocking the test.
        assertTrue("request timed out", task.waitForCompletion(10, TimeUnit.SECONDS));
        if (task.isFaulted()) {
            // Rethrows the client's own error, so the test fails with it.
            throw task.getError();
        }
        return task.getResult();
    }

    private static boolean digestValid(String header, HttpExchange exchange) throws IOException {
        if (!header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        // Parsing starts after the 7 characters of "Digest ".
        Matcher m = AUTH_PARAM.matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        // The raw request URI, path plus query, must equal the uri field, since the digest covers
        // it.
        String uri = exchange.getRequestURI().toString();
        String ha1 = md5(USER + ":" + REALM + ":" + PASSWORD);
        String ha2 = md5(exchange.getRequestMethod() + ":" + uri);
        // The qop=auth response joins HA1, nonce, nc, cnonce, auth and HA2 with colons; nc and
        // cnonce are taken as sent, so only their agreement with the response is checked.
        String expected = md5(ha1 + ":" + NONCE + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        // All six must hold; any mismatch, including a missing field, leads to a new challenge.
        return USER.equals(p.get("username")) && REALM.equals(p.get("realm"))
                && NONCE.equals(p.get("nonce")) && uri.equals(p.get("uri"))
                && "auth".equals(p.get("qop")) && expected.equals(p.get("response"));
    }

    private static String md5(String s) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))) {
                // b & 0xff turns each byte into 0..255, so %02x gives two digits: byte -1 gives
                // ff, and 10 gives 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> decodeForm(String body) throws IOException {
        Map<String, String> result = new HashMap<>();
        for (String pair : body.split("&")) {
            // Limit 2 keeps any later '=' in the value; a pair without '=' is skipped, so an empty
            // body gives an empty map.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // A repeated name keeps its last value.
                result.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads 1 KB chunks until end of stream, then decodes everything at once as UTF-8, so a
        // character split across chunks stays whole.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

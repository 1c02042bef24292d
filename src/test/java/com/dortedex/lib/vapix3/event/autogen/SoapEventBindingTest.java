/*
 * Runs SoapEventBinding against an in-process HTTP server on a free loopback port, started before
 * and stopped after each test. Each test sets the status and reply the server returns, makes one
 * binding call, then inspects what the binding sent. The handler records the request's
 * Content-Type and raw body into volatile fields, since it runs on the server's thread while the
 * assertions run on the test thread. One test checks the SOAP 1.2 request and reply of
 * ChangeVirtualInputState. The other checks that a known fault detail becomes its fault class and
 * an unknown one a plain Exception.
 */
package com.dortedex.lib.vapix3.event.autogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SoapEventBinding against a local server: the SOAP 1.2 request it posts, the reply it reads and
 * the fault detail it turns into a fault class.
 */
public class SoapEventBindingTest {

    /**
     * SOAP 1.2 envelope namespace, used both by the binding's requests and by the canned replies.
     */
    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    /**
     * Namespace of operations and their parameters, and also the base of the action parameter
     * expected in Content-Type.
     */
    private static final String EVENT1 = "http://www.dortedex.com/vapix/ws/event1";

    private HttpServer server;
    /**
     * Set by the test before a call and read by the handler on the server's own thread; volatile
     * makes each write visible across the two threads.
     */
    private volatile int status;
    private volatile String answer;
    /**
     * contentType and request keep what the last request carried, for assertions after the call
     * returns.
     */
    private volatile String contentType;
    private volatile byte[] request;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which binding() reads back through getAddress;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1, so the captured bytes are the complete request body.
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            request = body.toByteArray();
            // answer must be set by the test before any request reaches the handler.
            byte[] data = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
            // The status comes from the test, so a 400 reply carries its fault envelope the same
            // way a 200 reply carries its result.
            exchange.sendResponseHeaders(status, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Delay 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    private SoapEventBinding binding() {
        // Each call builds a new binding aimed at this test's server port; the handler's "/"
        // context accepts any path under it.
        return new SoapEventBinding("http://127.0.0.1:" + server.getAddress().getPort() + "/vapix/services", 5000);
    }

    /**
     * Declares the env and ev prefixes, so canned bodies can use ev: element names directly.
     */
    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<env:Envelope xmlns:env=\"" + ENV + "\" xmlns:ev=\"" + EVENT1 + "\">\n"
                + "  <env:Body>\n" + body + "\n  </env:Body>\n</env:Envelope>";
    }

    @Test
    public void changeVirtualInputStatePostsSoap12RequestAndReadsReply() throws Exception {
        status = 200;
        answer = envelope("<ev:ChangeVirtualInputStateResponse><ev:stateChanged>true</ev:stateChanged></ev:ChangeVirtualInputStateResponse>");

        // Port 3, active true; the reply's stateChanged text "true" must come back as
        // Boolean.TRUE.
        assertEquals(Boolean.TRUE, binding().ChangeVirtualInputState(3, true));

        assertTrue(contentType, contentType.startsWith("application/soap+xml"));
        // In SOAP 1.2 the action is a Content-Type parameter: the operation namespace followed by
        // /ChangeVirtualInputState.
        assertTrue(contentType, contentType.contains("action=\"" + EVENT1 + "/ChangeVirtualInputState\""));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName return null.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
        assertEquals(ENV, root.getNamespaceURI());
        assertEquals("Envelope", root.getLocalName());
        Element body = (Element) root.getElementsByTagNameNS(ENV, "Body").item(0);
        // These getFirstChild and getNextSibling casts fail on whitespace text nodes, so they also
        // check that the envelope is written without indentation.
        Element operation = (Element) body.getFirstChild();
        assertEquals(EVENT1, operation.getNamespaceURI());
        assertEquals("ChangeVirtualInputState", operation.getLocalName());
        Element port = (Element) operation.getFirstChild();
        Element active = (Element) port.getNextSibling();
        assertEquals(EVENT1 + " port 3", port.getNamespaceURI() + " " + port.getLocalName() + " " + port.getTextContent());
        assertEquals(EVENT1 + " active true", active.getNamespaceURI() + " " + active.getLocalName() + " " + active.getTextContent());
        // No third child, so the operation carries exactly port and active.
        assertEquals(null, active.getNextSibling());
    }

    @Test
    public void faultDetailIsMappedToItsFaultClass() throws Exception {
        status = 400;
        answer = envelope("    <env:Fault>\n      <env:Code><env:Value>env:Sender</env:Value></env:Code>\n"
                + "      <env:Reason><env:Text xml:lang=\"en\">Event not found</env:Text></env:Reason>\n"
                + "      <env:Detail>\n        <ev:ScheduledEventNotFoundFault>\n          <ev:EventID>7</ev:EventID>\n"
                + "        </ev:ScheduledEventNotFoundFault>\n      </env:Detail>\n    </env:Fault>");
        try {
            binding().RemoveScheduledEvent("7");
            fail("fault not thrown");
        } catch (SoapScheduledEventNotFoundFault expected) {
            // The fault class's message includes the detail's child element as EventID=7.
            assertTrue(expected.getMessage(), expected.getMessage().contains("EventID=7"));
        }

        // Renames the detail element to a name with no fault class, while the Reason text "Event
        // not found" stays.
        answer = answer.replace("ScheduledEventNotFoundFault", "UnknownFault");
        try {
            binding().RemoveScheduledEvent("7");
            fail("fault not thrown");
        } catch (Exception expected) {
            // Exact class check, since catch (Exception) would also accept any subclass, such as a
            // fault class.
            assertEquals(Exception.class, expected.getClass());
            assertEquals("Event not found", expected.getMessage());
        }
    }
}

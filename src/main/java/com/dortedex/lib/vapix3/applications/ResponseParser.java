/*
 * Turns raw device replies into either a return value or a thrown
 * InvalidServerResponseVapixException (the reply could not be understood) or a request-side
 * exception (the device reported a failure). Plain-text replies are trimmed and upper-cased, then
 * either accepted as "OK" or sent to one of two "ERROR: n" code tables, one for uploads and one
 * for application control. XML replies are read either by a Simple XML Persister into the private
 * mapping classes at the end, or by DOM for the configuration reply. Every method is static and
 * builds its own parser per call, so nothing is shared between calls and callers pick the method
 * that matches the request they sent.
 */
package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ResponseParser {

    private static final String OK_LOWERCASE = "ok";
    private static final String OK_UPPERCASE = "OK";
    private static final String REPLY = "reply";
    private static final String ERROR_WITH_COLON = "ERROR:";
    /**
     * Numeric codes that follow "ERROR:" in plain-text replies; the upload and control tables
     * share only GENERIC_ERROR (10), and each validator reports codes from the other table as an
     * unexpected server response.
     */
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_NOT_FOUND = 4;
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_ALREADY_RUNNING = 6;
    private static final int APPLICATION_CONTROL_ERROR_APPLICATION_NOT_RUNNING = 7;
    private static final int APPLICATION_CONTROL_ERROR_FAILED_TO_START_APPLICATION = 8;
    private static final int APPLICATION_CONTROL_ERROR_ANOTHER_APPLICATION_IS_RUNNING = 9;
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_TOO_LARGE = 3;
    private static final int UPLOAD_APPLICATION_ERROR_VERIFICATION_FAILED = 2;
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_VALID = 1;
    private static final int UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_COMPATIBLE = 5;
    private static final int UPLOAD_APPLICATION_ERROR_UPLOAD_CURRENTLY_UNAVAILABLE = 12;
    private static final int GENERIC_ERROR = 10;

    private ResponseParser() {
        // Private constructor
    }

    /**
     * Returns normally only when the reply, after trimming and upper-casing, equals "OK", so "
     * ok\n" passes; any other text is classified by the upload error table and always ends in an
     * exception.
     */
    static void validateUploadApplicationResponse(final String validateUploadApplicationRequest)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {

        // Upper-casing with a fixed English locale lets "error: 3" match the "ERROR:" prefix
        // later, and keeps a default locale such as Turkish from changing how letters are mapped.
        String validateUploadApplicationResult = validateUploadApplicationRequest.trim()
                .toUpperCase(Locale.ENGLISH);

        if(!OK_UPPERCASE.equals(validateUploadApplicationResult)) {
            validateUploadErrorUploadErrorResult(validateUploadApplicationResult);
        }
    }

    /**
     * Same acceptance rule as the upload check, but failures are classified by the application
     * control error table.
     */
    static void validateApplicationControlResponse(final String responseString)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {

        String operationResult = responseString.trim().toUpperCase(Locale.ENGLISH);

        if(!OK_UPPERCASE.equals(operationResult)) {
            validateApplicationControlResult(operationResult);
        }
    }

    /**
     * Expects an XML root carrying a required result attribute; any read failure, including a
     * missing attribute, becomes a server response exception, while a parsed result other than
     * "ok" in any letter case becomes a request exception.
     */
    static void validateSetApplicationConfigurationResponse(final String responseString)
            throws InvalidServerResponseVapixException,
            InvalidRequestVapixException {

        final Serializer serializer = new Persister();
        final GenericResponse response;

        try {
            response = serializer.read(GenericResponse.class, responseString);
        } catch (Exception ex) {
            throw new InvalidServerResponseVapixException("Invalid response: " + responseString);
        }

        if(!response.isSuccess()) {
            throw new InvalidRequestVapixException("Response result: " + response.result);
        }
    }

    /**
     * Parses the reply bytes as XML, requires the document's first child to be a "reply" element
     * whose result attribute equals "OK" in any case, then rebuilds the document so its root is
     * the first element inside reply; for example <reply result="ok"><cfg/></reply> returns a
     * document rooted at <cfg>.
     */
    static Document parseGetApplicationConfigurationRequest(final byte[] response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {

        InputStream stream = null;
        Document doc = null;

        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // Keep external entities in the response from being resolved
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features
            }

            try {
                final DocumentBuilder db = dbf.newDocumentBuilder();
                stream = new ByteArrayInputStream(response);
                doc = db.parse(stream, "utf-8");
            } catch (Exception e) {
                // The message decodes the raw bytes with the platform default charset, so
                // non-ASCII content may show differently from what the device sent.
                throw new InvalidServerResponseVapixException("Invalid response: " + new String(response));
            }
        } finally {
            // Runs whether or not parsing threw, so the in-memory stream is closed on both paths.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // never going to happen
                }
            }
        }

        // Only the very first child is checked, so a comment or processing instruction placed
        // before the reply element leads to rejection.
        final Node rootNode = doc.getFirstChild();
        if (rootNode == null
                || !rootNode.getNodeName().equals(REPLY)) {
            throw new InvalidServerResponseVapixException("Invalid response: " + new String(response));
        }

        // A missing result attribute makes getNamedItem return null and the following call throw;
        // the generic catch turns that into a server response exception, while the request
        // exception is rethrown first so the generic catch cannot rewrap it.
        try {
            if (!"OK".equalsIgnoreCase(
                    rootNode.getAttributes().getNamedItem("result").getTextContent())) {
                throw new InvalidRequestVapixException("Invalid request: " + new String(response));
            }
        } catch (InvalidRequestVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException("Invalid response: " + new String(response));
        }

        // Whitespace text between the tags is skipped, so an indented reply still yields its first
        // element.
        final Node applicationRootNode = getFirstElementNode(rootNode.getChildNodes());
        if (applicationRootNode == null) {
            throw new InvalidServerResponseVapixException("Invalid response: " + new String(response));
        }
        // A document may hold only one element child, so reply must be detached before its child
        // is appended; appendChild also moves that child out of the detached reply.
        doc.removeChild(rootNode);
        doc.appendChild(applicationRootNode);

        return doc;
    }

    /**
     * Expects "ERROR:" followed by an integer; codes 4 and 6 get their own exception types, 8, 9
     * and 10 become request exceptions, and every other number, a non-numeric code or a missing
     * prefix becomes a server response exception.
     */
    private static void validateApplicationControlResult(final String responseString)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {

        if(responseString.startsWith(ERROR_WITH_COLON)) {

            try {
                // Takes the text after the six-character prefix and trims it, so "ERROR: 9" yields
                // 9 and the "Another application" message, while "ERROR: X" throws
                // NumberFormatException and is mapped below.
                final int errorCode = Integer
                        .parseInt(responseString.substring(ERROR_WITH_COLON.length()).trim());

                switch (errorCode) {
                    case APPLICATION_CONTROL_ERROR_APPLICATION_NOT_FOUND:
                        throw new VapixApplicationNotFoundException("Application Not Found");
                    case APPLICATION_CONTROL_ERROR_FAILED_TO_START_APPLICATION:
                        throw new InvalidRequestVapixException("Response: Failed to start application");
                    case APPLICATION_CONTROL_ERROR_ANOTHER_APPLICATION_IS_RUNNING:
                        throw new InvalidRequestVapixException("Response: Another application is already running");
                    case GENERIC_ERROR:
                        throw new InvalidRequestVapixException("Response: Generic Error");
                    case APPLICATION_CONTROL_ERROR_APPLICATION_ALREADY_RUNNING:
                        throw new VapixApplicationAlreadyRunningException(
                                "The application is already running");
                    // Code 7 and all upload codes share the default branch, so here they are
                    // reported as unexpected server responses rather than request failures.
                    case APPLICATION_CONTROL_ERROR_APPLICATION_NOT_RUNNING:
                        // intentional fall-through
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_TOO_LARGE:
                        // intentional fall-through
                    case UPLOAD_APPLICATION_ERROR_VERIFICATION_FAILED:
                        // intentional fall-through
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_VALID:
                        // intentional fall-through
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_COMPATIBLE:
                        // intentional fall-through
                    case UPLOAD_APPLICATION_ERROR_UPLOAD_CURRENTLY_UNAVAILABLE:
                        // intentional fall-through
                    default:
                        throw new InvalidServerResponseVapixException(
                                "Invalid server Response: " + responseString);
                }
            } catch (NumberFormatException e) {
                throw new InvalidServerResponseVapixException("Invalid server Response: "
                        + responseString);
            }
        } else {
            throw new InvalidServerResponseVapixException("Invalid server Response: "
                    + responseString);
        }
    }

    /**
     * Mirror of the control classifier for upload replies: codes 1, 2, 3, 5, 12 and 10 become
     * request exceptions with their own messages, while control codes, unknown numbers,
     * non-numeric codes and a missing "ERROR:" prefix become server response exceptions.
     */
    private static void validateUploadErrorUploadErrorResult(final String responseString)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {

        if(responseString.startsWith(ERROR_WITH_COLON)) {

            try {
                final int errorCode = Integer
                        .parseInt(responseString.substring(ERROR_WITH_COLON.length()).trim());

                switch (errorCode) {
                    case UPLOAD_APPLICATION_ERROR_VERIFICATION_FAILED:
                        throw new InvalidRequestVapixException("Response: Verification failed");
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_TOO_LARGE:
                        throw new InvalidRequestVapixException("Response: Package too large");
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_VALID:
                        throw new InvalidRequestVapixException("Response: Package not valid");
                    case UPLOAD_APPLICATION_ERROR_PACKAGE_NOT_COMPATIBLE:
                        throw new InvalidRequestVapixException("Response: Package not compatible");
                    case UPLOAD_APPLICATION_ERROR_UPLOAD_CURRENTLY_UNAVAILABLE:
                        throw new InvalidRequestVapixException("Response: Upload currently unavailable");
                    case GENERIC_ERROR:
                        throw new InvalidRequestVapixException("Response: Generic Error");
                    case APPLICATION_CONTROL_ERROR_APPLICATION_NOT_FOUND:
                        // intentional fall-through
                    case APPLICATION_CONTROL_ERROR_FAILED_TO_START_APPLICATION:
                        // intentional fall-through
                    case APPLICATION_CONTROL_ERROR_ANOTHER_APPLICATION_IS_RUNNING:
                        // intentional fall-through
                    case APPLICATION_CONTROL_ERROR_APPLICATION_NOT_RUNNING:
                        // intentional fall-through
                    case APPLICATION_CONTROL_ERROR_APPLICATION_ALREADY_RUNNING:
                        // intentional fall-through
                    default:
                        throw new InvalidServerResponseVapixException(
                                "Invalid server Response: " + responseString);
                }
            } catch (NumberFormatException e) {
                throw new InvalidServerResponseVapixException("Invalid server Response: "
                        + responseString);
            }
        } else {
            throw new InvalidServerResponseVapixException("Invalid server Response: "
                    + responseString);
        }
    }

    /**
     * Reads a reply root with a result attribute and inline application entries, each built
     * through VapixApplication's annotated constructor, and returns that list when result is
     * exactly lowercase "ok"; unlike the other checks, "OK" fails here.
     */
    static List<VapixApplication> parseListInstalledApplicationsResponse(final String responseString)
            throws InvalidRequestVapixException, InvalidServerResponseVapixException {

        final Serializer serializer = new Persister();

        try {
            final ListApplicationsResponseXmlReplyRoot root
                    = serializer.read(ListApplicationsResponseXmlReplyRoot.class, responseString);

            final String result = root.result;
            // Simple XML treats @Attribute as required unless stated otherwise, so a missing
            // result fails the read and reaches the generic catch rather than this comparison.
            if(!result.equals(OK_LOWERCASE)) {
                throw new InvalidRequestVapixException("List installed applications failed, result "
                        + result);
            }

            // Exceptions raised while building an entry, such as an unrecognised Status value,
            // also end in the generic catch below.
            return root.applications;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            // The method's own exceptions pass through unchanged; anything else, including parse
            // errors, is wrapped as the cause of a server response exception.
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Returns the first child of type ELEMENT_NODE, skipping text, comment and other nodes, or
     * null when no such child exists.
     */
    private static Node getFirstElementNode(final NodeList childNodes) {

        for (int i = 0, n = childNodes.getLength(); i < n; ++i) {
            Node applicationNode = childNodes.item(i);

            if (applicationNode.getNodeType() == Node.ELEMENT_NODE) {
                return applicationNode;
            }
        }

        return null;
    }

    /**
     * For parsing the result of the list installed applications request
     */
    @Root(strict = false)
    private static final class ListApplicationsResponseXmlReplyRoot {

        /**
         * Required by default, so a reply without result cannot be read at all.
         */
        @Attribute(name = "result")
        public String result;

        /**
         * Inline means application elements sit directly under the root with no wrapper element;
         * required = false lets a reply without any entries parse.
         */
        @ElementList(inline = true, entry = "application", required = false)
        public List<VapixApplication> applications = new ArrayList<>();

    }

    /**
     * Non-strict mapping, so unknown attributes and child elements in the reply are ignored and
     * only result is read.
     */
    @Root(strict = false)
    private static final class GenericResponse {

        @Attribute(name = "result", required = true)
        public String result;

        private boolean isSuccess() {
            return OK_LOWERCASE.equalsIgnoreCase(result);
        }

    }

}

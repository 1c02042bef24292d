/*
 * Sends a SOAP 1.2 POST by joining the xml envelope and the raw data into one byte array up front.
 * That array goes, with the SOAP content type and null for the parameters, to the data POST
 * request.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;

/**
 * POST of a SOAP 1.2 message: the body is the xml envelope followed by the data bytes.
 */
class HttpPostSoapVapixRequest extends HttpPostDataVapixRequest {
    private static final String SOAP_CONTENT_TYPE = "application/soap+xml; charset=utf-8";

    HttpPostSoapVapixRequest(VapixDevice device, String cgi, String xml, byte[] data,
                             CancellationToken cancellationToken) throws MalformedURLException {
        super(device, cgi, null, createBody(xml, data), SOAP_CONTENT_TYPE, cancellationToken);
    }

    HttpPostSoapVapixRequest(VapixDevice device, String cgi, String xml, byte[] data,
                             int connectionTimeoutMillis, CancellationToken cancellationToken)
            throws MalformedURLException {
        super(device, cgi, null, createBody(xml, data), SOAP_CONTENT_TYPE,
                connectionTimeoutMillis, cancellationToken);
    }

    private static byte[] createBody(String xml, byte[] data) {
        byte[] xmlBytes;
        try {
            xmlBytes = xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Shouldn't happen, as Java must support UTF-8.
            throw new RuntimeException(e);
        }
        // Allocates exactly the two lengths and copies the xml first; a 200-byte envelope with 50
        // data bytes gives a 250-byte body, with the data starting at offset 200. Because the
        // buffer is exactly full, array() returns just the body.
        return ByteBuffer.allocate(xmlBytes.length + data.length).put(xmlBytes).put(data).array();
    }
}

// Stands in for the ksoap2 library (org.ksoap2.transport.Transport): sends a SOAP envelope and reads the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport {

    protected final String url;
    protected final int timeout;
    /**
     * When set before call, the request and reply texts are kept in requestDump and responseDump.
     */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    protected Transport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope with the extra headers (may be null), leaves the reply in
     * envelope.bodyIn and returns the reply's HTTP headers.
     */
    public abstract List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException;
}

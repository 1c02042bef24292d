// Stands in for the ksoap2 library (org.ksoap2.SoapEnvelope): writes and reads a SOAP 1.2 envelope with kxml2.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final int VER12 = 120;
    public static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    /**
     * The parsed reply: the first element of the Body, or a SoapFault when that element is a Fault.
     */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * The version field is ignored here, so every envelope uses the SOAP 1.2 namespace; ksoap2
     * instead writes the SOAP 1.1 namespace for VER10 and VER11 envelopes.
     */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("v", ENV);
        writer.setPrefix("i", XSI);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Document document = new Document();
        document.parse(parser);
        Element body = document.getRootElement().getElement(ENV, "Body");
        bodyIn = null;
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getType(i) == Node.ELEMENT) {
                Element content = body.getElement(i);
                bodyIn = ENV.equals(content.getNamespace()) && "Fault".equals(content.getName())
                        ? new SoapFault(content) : parseBody(content);
                return;
            }
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    protected abstract Object parseBody(Element content);
}

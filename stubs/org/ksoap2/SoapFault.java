// Stands in for the ksoap2 library (org.ksoap2.SoapFault): a SOAP 1.2 Fault read from the reply.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    /**
     * Holds only the element children of the Fault's Detail; null when the Fault has no Detail.
     */
    public Node detail;

    public SoapFault(Element fault) {
        faultcode = text(fault.getElement(SoapEnvelope.ENV, "Code").getElement(SoapEnvelope.ENV, "Value"));
        faultstring = text(fault.getElement(SoapEnvelope.ENV, "Reason").getElement(SoapEnvelope.ENV, "Text"));
        int index = fault.indexOf(SoapEnvelope.ENV, "Detail", 0);
        if (index >= 0) {
            Element source = fault.getElement(index);
            detail = new Node();
            for (int i = 0; i < source.getChildCount(); i++) {
                if (source.getType(i) == Node.ELEMENT)
                    detail.addChild(Node.ELEMENT, source.getElement(i));
            }
        }
    }

    private static String text(Element element) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.TEXT || element.getType(i) == Node.CDSECT)
                text.append(element.getText(i));
        }
        return text.toString().trim();
    }

    @Override
    public String getMessage() {
        return faultcode + ": " + faultstring;
    }
}

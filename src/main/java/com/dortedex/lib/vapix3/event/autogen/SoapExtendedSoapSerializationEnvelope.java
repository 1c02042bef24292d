package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;

/**
 * Envelope of the event1 service. Parsed values are turned into the generated types through their
 * (Object source, SoapExtendedSoapSerializationEnvelope) constructors.
 */
public class SoapExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {

    public SoapExtendedSoapSerializationEnvelope(int soapVersion) {
        super(soapVersion);
    }

    /**
     * A null source gives null and a source that already is a cl is returned as is.
     */
    public Object get(Object source, Class cl) {
        if (source == null || cl.isInstance(source))
            return source;
        try {
            return cl.getConstructor(Object.class, SoapExtendedSoapSerializationEnvelope.class).newInstance(source, this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the fault detail element when it has this namespace and name; otherwise null.
     */
    public SoapObject GetExceptionDetail(Element detailElement, String namespace, String name) {
        if (!namespace.equals(detailElement.getNamespace()) || !name.equals(detailElement.getName()))
            return null;
        return (SoapObject) read(detailElement);
    }
}

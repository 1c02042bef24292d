package com.dortedex.lib.vapix3.action.autogen;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Envelope of the action1 service. Parsed values are turned into the generated types through
 * their (Object source, SoapExtendedSoapSerializationEnvelope) constructors.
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
}

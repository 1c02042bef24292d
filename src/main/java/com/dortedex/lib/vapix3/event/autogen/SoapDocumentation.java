package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * documentation element of the wsn t-1 namespace, built by the envelope. It has no properties;
 * the element's content is not kept.
 */
public class SoapDocumentation extends AttributeContainer implements KvmSerializable {

    public SoapDocumentation(Object source, SoapExtendedSoapSerializationEnvelope __envelope) {

    }

    public Object getProperty(int propertyIndex) {

        return null;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

    }

    public int getPropertyCount() {

        return 0;
    }

    public void setProperty(int propertyIndex, Object value) {


    }

}

package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * StartEvent filter of an action rule, built by the envelope. It has no properties: parsed
 * content is not kept and it is written as an empty element.
 */
public class SoapFilterType extends AttributeContainer implements KvmSerializable {

    public SoapFilterType(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}

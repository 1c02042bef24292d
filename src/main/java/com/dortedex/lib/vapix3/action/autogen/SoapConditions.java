package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Conditions of an action rule in the action1 namespace. It has no properties: parsed content
 * is not kept and it is written as an empty element.
 */
public class SoapConditions extends AttributeContainer implements KvmSerializable {

    public SoapConditions() {
    }

    public SoapConditions(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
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

/*
 * A ksoap2-serializable type with a single optional property, documentation. The source
 * constructor scans an incoming SoapObject and keeps the value of any property named
 * documentation, converted by the envelope. The getters tell the serializer that there is exactly
 * one property at index 0 and how to name it, so outgoing XML carries at most one documentation
 * element.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapExtensibleDocumented extends AttributeContainer implements KvmSerializable {

    public SoapDocumentation documentation;

    public SoapExtensibleDocumented() {

    }

    public SoapExtensibleDocumented(Object source, SoapExtendedSoapSerializationEnvelope __envelope) {
        // A null source leaves documentation null; a source that is not a SoapObject is accepted
        // but contributes nothing.
        if(source==null)
            return;
        AttributeContainer soap = (AttributeContainer) source;
        if (soap instanceof SoapObject) {
            SoapObject __soapObject = (SoapObject) soap;
            int cnt = __soapObject.getPropertyCount();

            for (int i = 0; i < cnt; i++) {
                PropertyInfo __info = __soapObject.getPropertyInfo(i);
                Object value = __info.getValue();
                // If several properties are named documentation, the one read last wins.
                if (__info.name.equals("documentation"))
                    documentation = (SoapDocumentation) __envelope.get(value, SoapDocumentation.class);
           }
        }
    }

    public Object getProperty(int propertyIndex) {

        if (propertyIndex == 0)
            return documentation != null ? documentation : SoapPrimitive.NullSkip;
        return null;
    }

    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {

        if (propertyIndex == 0) {
            info.type = SoapDocumentation.class;
            info.name = "documentation";
            info.namespace = "http://docs.oasis-open.org/wsn/t-1";
        }
    }

    public int getPropertyCount() {

        // Must stay in step with getProperty and getPropertyInfo, which describe only index 0.
        return 1;
    }

    public void setProperty(int propertyIndex, Object value) {


    }

}

package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Parameter of GetScheduledEvents in the event1 namespace. It has no properties, so it is
 * written as an empty element.
 */
public class SoapScheduleFilter extends AttributeContainer implements KvmSerializable {

    public SoapScheduleFilter() {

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

// Stands in for the ksoap2 library (org.ksoap2.serialization.KvmSerializable): a value written as an element with indexed child properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}

// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapObject): an element with child properties, sent or parsed.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Unlike ksoap2's SoapObject, this stub does not override equals, so two objects with the same
 * name and properties are still unequal unless they are the same instance.
 */
public class SoapObject extends AttributeContainer implements KvmSerializable {

    final String namespace;
    final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Value of the first property with this name. An unknown name throws RuntimeException.
     */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name))
                return info.getValue();
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void setProperty(int index, Object value) {
        properties.get(index).setValue(value);
    }

    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        PropertyInfo source = properties.get(index);
        info.name = source.name;
        info.namespace = source.namespace;
        info.type = source.type;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties)
            text.append(info.name).append('=').append(info.getValue()).append("; ");
        return text.append('}').toString();
    }
}

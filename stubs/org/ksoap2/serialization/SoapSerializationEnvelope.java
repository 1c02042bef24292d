// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope): writes a SoapObject body and reads the reply into SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private SoapObject bodyOut;
    private final Map<String, Class> classMap = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Reply elements with this namespace and name are read into a new instance of the class, each
     * of its properties set from the child element of the same name.
     */
    public void addMapping(String namespace, String name, Class clazz) {
        classMap.put("{" + namespace + "}" + name, clazz);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        writeElement(writer, bodyOut.namespace, bodyOut.name, bodyOut);
    }

    /**
     * A KvmSerializable value is written as its properties in index order, skipping NullSkip
     * values; null is written as xsi:nil and anything else as its toString text.
     */
    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                Object property = object.getProperty(i);
                if (property == SoapPrimitive.NullSkip)
                    continue;
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                writeElement(writer, info.namespace, info.name, property);
            }
        } else {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    @Override
    protected Object parseBody(Element content) {
        return read(content);
    }

    /**
     * An element with child elements, or with no content at all, becomes a SoapObject (or its
     * mapped class); text-only content becomes a SoapPrimitive, and xsi:nil="true" gives null.
     */
    protected Object read(Element element) {
        if ("true".equals(element.getAttributeValue(XSI, "nil")))
            return null;
        SoapObject object = new SoapObject(element.getNamespace(), element.getName());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            int type = element.getType(i);
            if (type == Node.ELEMENT) {
                Element child = element.getElement(i);
                PropertyInfo info = new PropertyInfo();
                info.namespace = child.getNamespace();
                info.name = child.getName();
                info.setValue(read(child));
                object.addProperty(info);
            } else if (type == Node.TEXT || type == Node.CDSECT) {
                text.append(element.getText(i));
            }
        }
        if (object.getPropertyCount() == 0 && text.length() > 0)
            return new SoapPrimitive(element.getNamespace(), element.getName(), text.toString());
        Class mapped = classMap.get("{" + element.getNamespace() + "}" + element.getName());
        return mapped == null ? object : readMapped(mapped, object);
    }

    private Object readMapped(Class mapped, SoapObject source) {
        try {
            KvmSerializable result = (KvmSerializable) mapped.newInstance();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                result.getPropertyInfo(i, null, info);
                if (source.hasProperty(info.name))
                    result.setProperty(i, source.getProperty(info.name));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapPrimitive): a text-only element of a parsed reply.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {

    /**
     * Property value that makes the serializer leave the element out.
     */
    public static final Object NullSkip = new Object();

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}

// Stands in for the ksoap2 library (org.ksoap2.serialization.AttributeContainer): common superclass of parsed and generated SOAP values.
package org.ksoap2.serialization;

public class AttributeContainer {
}

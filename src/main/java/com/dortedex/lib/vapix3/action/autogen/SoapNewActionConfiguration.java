/*
 * Holds the name, template token and parameter set of a new action configuration, and converts
 * them to and from ksoap2 objects. The two-argument constructor reads a received SoapObject child
 * by child, matching each child on its element name. getPropertyCount, getPropertyInfo and
 * getProperty describe the same three fields by index, so the ksoap2 serializer writes them in the
 * order Name, TemplateToken, Parameters. These three index-based methods must stay in step: a new
 * field needs a case at the same index in both lookups and a higher count.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapNewActionConfiguration extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable{
	public String TemplateToken;
	/**
	 * Starts as an empty set, so an instance built with the no-argument constructor still has
	 * Parameters to write. The reading constructor replaces it only when a Parameters child is
	 * present.
	 */
	public SoapActionParameters Parameters = new SoapActionParameters(); 
     
	public String Name;
	
	public SoapNewActionConfiguration()
    {
    }
	
	/**
	 * source must be a ksoap2 AttributeContainer, because it is cast before the SoapObject check.
	 * Only a SoapObject is walked; any other container leaves the field defaults. Children with
	 * other names are skipped, and a name that appears twice overwrites the earlier value.
	 */
	public SoapNewActionConfiguration(Object source, SoapExtendedSoapSerializationEnvelope envelope)
    {
            if (source == null) {
                    return;
            }
            AttributeContainer container = (AttributeContainer)source;
            if ((source instanceof SoapObject)) {
                    SoapObject soapObject = (SoapObject)container;
                    int propertyCount = soapObject.getPropertyCount();
                    for (int index = 0; index < propertyCount; index++)
                    {
                            PropertyInfo propertyInfo = soapObject.getPropertyInfo(index);
                            Object value = propertyInfo.getValue();
                            if (propertyInfo.name.equals("Name")) {
                                    // The exact-class check accepts a plain SoapPrimitive and
                                    // copies its text. A value already unwrapped to a String is
                                    // taken as it is, and any other type leaves Name unchanged.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.Name = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String)))
                                    {
                                            this.Name = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("TemplateToken")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.TemplateToken = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String)))
                                    {
                                            this.TemplateToken = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("Parameters")) {
                                    // The raw child and the envelope are handed to
                                    // SoapActionParameters, which reads its own nested elements.
                                    this.Parameters = new SoapActionParameters(value, envelope);
                            }
                    }
            }
    }
	
	@Override
	public Object getProperty(int index)
    {
            // Returns the fields in the same index order that getPropertyInfo declares. A null
            // Name or Parameters is replaced by SoapPrimitive.NullSkip, the ksoap2 marker for
            // leaving the element out.
            if (index == 0) {
                    return this.Name != null ? this.Name : SoapPrimitive.NullSkip;
            }
            if (index == 1) {
                    return this.TemplateToken;
            }
            if (index == 2) {
                    return this.Parameters != null ? this.Parameters : SoapPrimitive.NullSkip;
            }
            // Any index outside 0 to 2 returns null, so this range must match getPropertyCount.
            return null;
    }

	@Override
	public int getPropertyCount()
    {
            return 3;
    }

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
            // Fills the caller-supplied info with the type, element name and namespace for one
            // index. All three fields share the action1 namespace. Parameters is declared as a
            // vector so the serializer treats it as a list. Other indexes leave info untouched.
            if (index == 0)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Name";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 1)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "TemplateToken";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 2)
            {
                    info.type = PropertyInfo.VECTOR_CLASS;
                    info.name = "Parameters";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
    }

	@Override
	public void setProperty(int index, Object value)
    {
    }
}

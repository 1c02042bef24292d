/*
 * Holds the name, template token and parameter set for a new recipient configuration, and moves
 * them between Java fields and ksoap2 objects. Reading goes through the two-argument constructor,
 * which matches the children of a SoapObject by element name. Writing goes through
 * getPropertyCount, getPropertyInfo and getProperty, which expose the fields by index in the order
 * Name, TemplateToken, Parameters. Those three methods must agree on the count and on the field at
 * each index.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapNewRecipientConfiguration extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable{
	public String TemplateToken;
	/**
	 * Created empty, so a recipient built with the no-argument constructor still carries a
	 * Parameters element. The reading constructor swaps it only when that child is present.
	 */
	public SoapActionParameters Parameters = new SoapActionParameters(); 
    
	public String Name;
	
	public SoapNewRecipientConfiguration()
    {
    }
	
	/**
	 * Casts source to AttributeContainer before checking for SoapObject, so source has to be a
	 * ksoap2 container. A container that is not a SoapObject leaves the defaults. Unknown child
	 * names are ignored, and a duplicate name overwrites the earlier value.
	 */
	public SoapNewRecipientConfiguration(Object source, SoapExtendedSoapSerializationEnvelope envelope)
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
                                    // The exact-class check copies the text of a plain
                                    // SoapPrimitive. A value already turned into a String is
                                    // stored directly, and any other type leaves the field
                                    // unchanged.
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
                                    // Reading the nested parameter list is left to
                                    // SoapActionParameters, which is given the raw child and the
                                    // envelope.
                                    this.Parameters = new SoapActionParameters(value, envelope);
                            }
                    }
            }
    }
	
	@Override
	public Object getProperty(int index)
    {
            // Returns the fields in the index order declared by getPropertyInfo. A null Name or
            // Parameters becomes SoapPrimitive.NullSkip, which ksoap2 uses to leave the element
            // out.
            if (index == 0) {
                    return this.Name != null ? this.Name : SoapPrimitive.NullSkip;
            }
            if (index == 1) {
                    return this.TemplateToken;
            }
            if (index == 2) {
                    return this.Parameters != null ? this.Parameters : SoapPrimitive.NullSkip;
            }
            // Indexes outside 0 to 2 return null; keep this range in step with getPropertyCount.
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
            // Sets the type, element name and action1 namespace for the requested index on the
            // caller's info. Parameters is declared as a vector so it is serialized as a list.
            // Other indexes leave info untouched.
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

/*
 * Represents a recipient template as a template token plus a set of template parameters, and
 * converts it to and from ksoap2 objects. The two-argument constructor matches the children of a
 * received SoapObject by element name. It hands the nested parameter list to
 * SoapActionTemplateParameters. getPropertyCount, getPropertyInfo and getProperty expose the two
 * fields by index, TemplateToken first and Parameters second, and they must stay consistent with
 * each other.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapRecipientTemplate extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable{
	public String TemplateToken;
    /**
     * Starts as an empty set, so a template built with the no-argument constructor still writes a
     * Parameters element.
     */
    public SoapActionTemplateParameters Parameters = new SoapActionTemplateParameters(); 
    
	public SoapRecipientTemplate()
    {
    }
	
	/**
	 * source must be an AttributeContainer, since it is cast before the SoapObject check. A
	 * container that is not a SoapObject leaves the defaults. Unrecognized child names are
	 * skipped, and a repeated name overwrites the earlier value.
	 */
	public SoapRecipientTemplate(Object source, SoapExtendedSoapSerializationEnvelope envelope)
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
                            if (propertyInfo.name.equals("TemplateToken")) {
                                    // A plain SoapPrimitive supplies its text, and a String is
                                    // used directly. Any other value type leaves TemplateToken
                                    // unchanged.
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
                                    this.Parameters = new SoapActionTemplateParameters(value, envelope);
                            }
                    }
            }
    }
	/**
	 * Index 0 is the token and index 1 is the parameter set. A null parameter set is replaced by
	 * SoapPrimitive.NullSkip so that the element is left out. Any other index returns null.
	 */
	@Override
	public Object getProperty(int index) {
        if (index == 0) {
                return this.TemplateToken;
        }
        if (index == 1) {
                return this.Parameters != null ? this.Parameters : SoapPrimitive.NullSkip;
        }
        return null;
	}

	@Override
	public int getPropertyCount()
    {
            return 2;
    }

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
            // Declares the token as a string and Parameters as a vector, both in the action1
            // namespace. Indexes other than 0 and 1 leave info untouched.
            if (index == 0)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "TemplateToken";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 1)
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

/*
 * Represents a stored recipient configuration, made up of a numeric ID, template token, name and
 * parameter set, and converts it to and from ksoap2 objects. The reading constructor fills fields
 * by element name from a received SoapObject, so the order of the children does not matter. For
 * writing, getPropertyCount, getPropertyInfo and getProperty present four fields in the order
 * ConfigurationID, TemplateToken, Name, Parameters. The ID is held as BigInteger but crosses the
 * wire as decimal text.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapRecipientConfiguration extends AttributeContainer implements KvmSerializable{
	/**
	 * Defaults to zero, so an instance that was never read from a response writes its ID as "0"
	 * instead of leaving the element out.
	 */
	public BigInteger ConfigurationID = BigInteger.ZERO;
	public String TemplateToken;
	public String Name;
    /**
     * Starts as an empty set, so the field is non-null unless a Parameters child or a caller
     * replaces it.
     */
    public SoapActionParameters Parameters = new SoapActionParameters(); 
	
	public SoapRecipientConfiguration()
    {
    }
	
	/**
	 * source is cast to AttributeContainer before the SoapObject test, so it must be a ksoap2
	 * container. Only a SoapObject is read; anything else keeps the defaults. Children with other
	 * names are skipped, and a repeated name keeps the last value.
	 */
	public SoapRecipientConfiguration(Object source, SoapExtendedSoapSerializationEnvelope envelope)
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
                            if (propertyInfo.name.equals("ConfigurationID")) {
                                    // A plain SoapPrimitive is parsed from decimal text; for
                                    // example, "15" gives 15. Non-numeric text throws
                                    // NumberFormatException out of the constructor. A value
                                    // already converted to a BigInteger is used directly.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.ConfigurationID = new BigInteger(primitive.toString());
                                            }
                                    } else if ((value != null) && ((value instanceof BigInteger))) {
                                            this.ConfigurationID = ((BigInteger)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("TemplateToken")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.TemplateToken = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String))) {
                                            this.TemplateToken = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("Name")) {
                                    // Name is copied from SoapPrimitive text or taken as a String.
                                    // Any other value type leaves it unchanged.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.Name = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String))) {
                                            this.Name = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("Parameters")) {
                                    // SoapActionParameters reads the nested parameter elements
                                    // from the raw child, using the envelope.
                                    this.Parameters = new SoapActionParameters(value, envelope);
                            }
                    }
            }
    }
	
	@Override
	public Object getProperty(int index)
    {
            // Returns fields in index order. The ID is turned into a decimal string to match its
            // STRING_CLASS declaration; for example, 15 becomes "15". A null reference is replaced
            // by SoapPrimitive.NullSkip, so ksoap2 omits that element.
            if (index == 0) {
                    return this.ConfigurationID != null ? this.ConfigurationID.toString() : SoapPrimitive.NullSkip;
            }
            if (index == 1) {
                    return this.TemplateToken;
            }
            if (index == 2) {
                    return this.Name != null ? this.Name : SoapPrimitive.NullSkip;
            }
            if (index == 3) {
                    return this.Parameters != null ? this.Parameters : SoapPrimitive.NullSkip;
            }
            // Indexes outside 0 to 3 return null, matching the count of 4.
            return null;
    }

	@Override
	public int getPropertyCount()
    {
            return 4;
    }

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
            // Fills in the type, element name and action1 namespace for one index. The ID is
            // declared as a string and Parameters as a vector. Indexes other than 0 to 3 leave
            // info untouched.
            if (index == 0)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "ConfigurationID";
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
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Name";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 3)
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

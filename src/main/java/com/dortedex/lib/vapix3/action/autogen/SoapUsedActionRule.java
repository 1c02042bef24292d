/*
 * Identifies an action rule by its numeric ID and its name, and converts this pair to and from
 * ksoap2 objects. The reading constructor walks a received SoapObject and fills each field from
 * the child with the matching element name. getPropertyCount, getPropertyInfo and getProperty
 * expose the same two fields by index, ActionRuleID then ActionRuleName, for writing. The ID is
 * kept as a BigInteger but is read and written as decimal text.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapUsedActionRule extends AttributeContainer implements KvmSerializable{
	/**
	 * Defaults to zero, so an instance with no ID read in is written with the ID "0" rather than
	 * without the element.
	 */
	public BigInteger ActionRuleID = BigInteger.ZERO;
	public String ActionRuleName;
	
	public SoapUsedActionRule()
    {
    }
	
	/**
	 * Casts source to AttributeContainer before testing for SoapObject, so source has to be a
	 * ksoap2 container. A container that is not a SoapObject leaves the defaults. Other child
	 * names are ignored, and a repeated name keeps the last value.
	 */
	public SoapUsedActionRule(Object source, SoapExtendedSoapSerializationEnvelope envelope)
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
                            if (propertyInfo.name.equals("ActionRuleID")) {
                                    // SoapPrimitive text is parsed as a decimal integer; for
                                    // example, "3" gives 3. Non-numeric text throws
                                    // NumberFormatException out of the constructor. A value
                                    // already converted to a BigInteger is stored directly.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.ActionRuleID = new BigInteger(primitive.toString());
                                            }
                                    } else if ((value != null) && ((value instanceof BigInteger))) {
                                            this.ActionRuleID = ((BigInteger)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("ActionRuleName")) {
                                    // The name is copied from SoapPrimitive text or taken as a
                                    // String. Any other type leaves it unchanged.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.ActionRuleName = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String))) {
                                            this.ActionRuleName = ((String)value);
                                    }
                            }
                    }
            }
    }
	
	@Override
	public Object getProperty(int index)
    {
            // The ID is written as a decimal string to match its STRING_CLASS declaration. A null
            // field is replaced by SoapPrimitive.NullSkip, so ksoap2 omits that element. Indexes
            // other than 0 and 1 return null.
            if (index == 0) {
                    return this.ActionRuleID != null ? this.ActionRuleID.toString() : SoapPrimitive.NullSkip;
            }
            if (index == 1) {
                    return this.ActionRuleName != null ? this.ActionRuleName : SoapPrimitive.NullSkip;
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
            // Both fields are declared as strings in the action1 namespace. The declaration order
            // must match the indexes used in getProperty, and other indexes leave info untouched.
            if (index == 0)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "ActionRuleID";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 1)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "ActionRuleName";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
    }

	@Override
	public void setProperty(int index, Object value)
    {
    }
}

/*
 * Carries a new action rule between Java fields and ksoap2 objects: its name, enabled flag, start
 * event filter, conditions, activation timeout, and the IDs of the primary and failover actions.
 * The reading constructor walks a received SoapObject and fills fields by element name. It passes
 * the nested StartEvent to the envelope and the Conditions to SoapConditions. getPropertyCount,
 * getPropertyInfo and getProperty list the same seven fields by index for writing, in the order
 * Name, Enabled, StartEvent, Conditions, ActivationTimeout, PrimaryAction, FailoverAction. The two
 * action IDs are held as BigInteger but are read and written as decimal text.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapNewActionRule extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable{
	/**
	 * Defaults to false, so a rule built empty, or read without an Enabled child, is written out
	 * as disabled.
	 */
	public Boolean Enabled = false;
		
	public SoapFilterType StartEvent;
	
	/**
	 * Starts as an empty set, so the field is non-null unless the reading constructor or a caller
	 * replaces it.
	 */
	public SoapConditions Conditions = new SoapConditions();
	/**
	 * Kept as the raw element text; nothing here parses or converts it.
	 */
	public String ActivationTimeout;
	
	/**
	 * Defaults to zero, so an unset primary action is written as the text "0" rather than left
	 * out. FailoverAction has no default, so it is left out while null.
	 */
	public BigInteger PrimaryAction = BigInteger.ZERO;
	
	public BigInteger FailoverAction;
	
	public String Name;
	
	public SoapNewActionRule()
	{
	}
	
	/**
	 * source must be an AttributeContainer, because it is cast before the SoapObject check. A
	 * container that is not a SoapObject keeps every default. Each child is matched by name, other
	 * names are skipped, and a repeated name overwrites the earlier value.
	 */
	public SoapNewActionRule(Object source, SoapExtendedSoapSerializationEnvelope envelope)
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
                                    // Only an exact SoapPrimitive is unwrapped to its text. A
                                    // value already converted to a String is used directly, and
                                    // any other type leaves Name as it was.
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.Name = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String))) {
                                            this.Name = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("Enabled")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    // new Boolean(String) is true only for the text
                                                    // "true" in any letter case. For example, "TRUE"
                                                    // gives true, while "1" or "yes" set Enabled to
                                                    // false.
                                                    this.Enabled = new Boolean(primitive.toString());
                                            }
                                    } else if ((value != null) && ((value instanceof Boolean))) {
                                            this.Enabled = ((Boolean)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("StartEvent")) {
                                    // The envelope converts the raw child into a SoapFilterType. A
                                    // non-null result of any other type throws ClassCastException
                                    // here.
                                    this.StartEvent = ((SoapFilterType)envelope.get(value, SoapFilterType.class));
                            }
                            else if (propertyInfo.name.equals("Conditions")) {
                                    this.Conditions = new SoapConditions(value, envelope);
                            }
                            else if (propertyInfo.name.equals("ActivationTimeout")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    this.ActivationTimeout = primitive.toString();
                                            }
                                    } else if ((value != null) && ((value instanceof String))) {
                                            this.ActivationTimeout = ((String)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("PrimaryAction")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    // The text is parsed as a decimal integer, so "42"
                                                    // gives 42. Text that is not a number throws
                                                    // NumberFormatException out of the constructor, and
                                                    // the rule is not built.
                                                    this.PrimaryAction = new BigInteger(primitive.toString());
                                            }
                                    } else if ((value != null) && ((value instanceof BigInteger))) {
                                            this.PrimaryAction = ((BigInteger)value);
                                    }
                            }
                            else if (propertyInfo.name.equals("FailoverAction")) {
                                    if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
                                            SoapPrimitive primitive = (SoapPrimitive)value;
                                            if (primitive.toString() != null) {
                                                    // Parsed the same way as PrimaryAction. When the
                                                    // element is absent the field stays null and is left
                                                    // out on writing.
                                                    this.FailoverAction = new BigInteger(primitive.toString());
                                            }
                                    } else if ((value != null) && ((value instanceof BigInteger))) {
                                            this.FailoverAction = ((BigInteger)value);
                                    }
                            }
                    }
            }
    }
	
	@Override
	public Object getProperty(int index)
    {
            // Each field is returned in index order. A null reference is replaced by
            // SoapPrimitive.NullSkip so that ksoap2 omits that element.
            if (index == 0) {
                    return this.Name != null ? this.Name : SoapPrimitive.NullSkip;
            }
            if (index == 1) {
                    // Returned as the Boolean itself, with no null check. The false default keeps
                    // it set unless a caller assigns null.
                    return this.Enabled;
            }
            if (index == 2) {
                    return this.StartEvent != null ? this.StartEvent : SoapPrimitive.NullSkip;
            }
            if (index == 3) {
                    return this.Conditions != null ? this.Conditions : SoapPrimitive.NullSkip;
            }
            if (index == 4) {
                    return this.ActivationTimeout != null ? this.ActivationTimeout : SoapPrimitive.NullSkip;
            }
            if (index == 5) {
                    // Action IDs are sent as decimal strings to match the STRING_CLASS type
                    // declared in getPropertyInfo; for example, PrimaryAction 7 is written as "7".
                    return this.PrimaryAction != null ? this.PrimaryAction.toString() : SoapPrimitive.NullSkip;
            }
            if (index == 6) {
                    return this.FailoverAction != null ? this.FailoverAction.toString() : SoapPrimitive.NullSkip;
            }
            // Indexes outside 0 to 6 return null, so this range has to track getPropertyCount.
            return null;
    }

	@Override
	public int getPropertyCount()
    {
            // Must equal the number of indexes handled by getProperty and getPropertyInfo. Raising
            // it without adding matching cases produces null entries.
            return 7;
    }

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
            // Declares the type, element name and shared action1 namespace for each index.
            // StartEvent is typed by its own class, Conditions as a vector, and both action IDs as
            // strings. Unknown indexes leave info untouched.
            if (index == 0)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Name";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 1)
            {
                    info.type = PropertyInfo.BOOLEAN_CLASS;
                    info.name = "Enabled";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 2)
            {
                    info.type = SoapFilterType.class;
                    info.name = "StartEvent";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 3)
            {
                    info.type = PropertyInfo.VECTOR_CLASS;
                    info.name = "Conditions";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 4)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "ActivationTimeout";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 5)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "PrimaryAction";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
            if (index == 6)
            {
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FailoverAction";
                    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
            }
    }

	@Override
	public void setProperty(int index, Object value)
    {
    }
}

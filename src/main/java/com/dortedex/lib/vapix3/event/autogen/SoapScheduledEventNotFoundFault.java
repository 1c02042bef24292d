package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.SoapObject;

/**
 * The ScheduledEventNotFoundFault detail of an event1 SOAP fault. The message is the detail
 * element's name and properties.
 */
public class SoapScheduledEventNotFoundFault extends Exception {

    public SoapScheduledEventNotFoundFault(SoapObject detail, SoapExtendedSoapSerializationEnvelope __envelope) {
        super(detail.toString());
    }

}

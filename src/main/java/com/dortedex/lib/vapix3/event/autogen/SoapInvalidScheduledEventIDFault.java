package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.SoapObject;

/**
 * The InvalidScheduledEventIDFault detail of an event1 SOAP fault. The message is the detail
 * element's name and properties.
 */
public class SoapInvalidScheduledEventIDFault extends Exception {

    public SoapInvalidScheduledEventIDFault(SoapObject detail, SoapExtendedSoapSerializationEnvelope __envelope) {
        super(detail.toString());
    }

}

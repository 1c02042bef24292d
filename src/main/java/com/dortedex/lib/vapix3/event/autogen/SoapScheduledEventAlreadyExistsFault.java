package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.SoapObject;

/**
 * The ScheduledEventAlreadyExistsFault detail of an event1 SOAP fault. The message is the detail
 * element's name and properties.
 */
public class SoapScheduledEventAlreadyExistsFault extends Exception {

    public SoapScheduledEventAlreadyExistsFault(SoapObject detail, SoapExtendedSoapSerializationEnvelope __envelope) {
        super(detail.toString());
    }

}

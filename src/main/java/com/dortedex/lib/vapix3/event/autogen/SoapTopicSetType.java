package com.dortedex.lib.vapix3.event.autogen;

/**
 * Reply of GetEventInstances, built by the envelope from the TopicSet element. Only the
 * documentation property of SoapExtensibleDocumented is read; the topics are not kept.
 */
public class SoapTopicSetType extends SoapExtensibleDocumented {

    public SoapTopicSetType(Object source, SoapExtendedSoapSerializationEnvelope __envelope) {
        super(source, __envelope);
    }

}

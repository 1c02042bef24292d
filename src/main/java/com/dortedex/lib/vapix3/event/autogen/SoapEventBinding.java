/*
 * A SOAP client for a remote event service built on ksoap2. Each public operation passes execute
 * an anonymous SoapIWcfMethod that builds the request envelope and then decodes the reply. For
 * each call, execute creates a fresh transport and SOAP 1.2 envelope and sends the request with
 * the shared httpHeaders. It logs the raw traffic when enableLogging is set and turns any SOAP
 * fault into a thrown exception before result decoding. The only state kept across calls is the
 * endpoint, the timeout, the header list and the logging flag, which the constructors and the
 * caller set.
 */
package com.dortedex.lib.vapix3.event.autogen;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;

public class SoapEventBinding {

    /**
     * Endpoint used when the no-argument constructor runs; the other constructors replace it.
     */
    String url = "http://www.event-service.example/EventService/";
    public boolean enableLogging;
    /**
     * Timeout handed to the ksoap2 transport in milliseconds, so the default is 60 seconds.
     */
    int timeOut = 60000;
    /**
     * Sent with every request; it is null until the caller assigns a list.
     */
    public List<HeaderProperty> httpHeaders;

    public SoapEventBinding() {


    }

    public SoapEventBinding(String url) {

        this.url = url;
    }

    public SoapEventBinding(String url, int timeOut) {

        this.url = url;
        this.timeOut = timeOut;
    }

    protected Transport createTransport() {
        try
        {
            URI uri = new URI(url);

            if (uri.getScheme().equalsIgnoreCase("https"))
            {
                int port = uri.getPort() > 0 ? uri.getPort() : 443;
                return new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
            }
            else
            {
                return new HttpTransportSE(url, timeOut);
            }
        } catch (URISyntaxException e)
        {
            return null;
        }
    }

    /**
     * A new SOAP 1.2 envelope per call, so nothing from one request's envelope carries into the
     * next.
     */
    protected SoapExtendedSoapSerializationEnvelope createEnvelope() {

        SoapExtendedSoapSerializationEnvelope env = new SoapExtendedSoapSerializationEnvelope(SoapEnvelope.VER12);
        return env;
    }

    /**
     * Returns the response headers from ksoap2; execute ignores them and reads the reply body from
     * the envelope instead.
     */
    protected List sendRequest(String SoapAction, SoapExtendedSoapSerializationEnvelope envelope, Transport transport) throws Exception {


        return transport.call(SoapAction, envelope, httpHeaders);
    }

    /**
     * Finds the named result in three ways. A primitive whose name matches is converted directly.
     * A SoapObject with a child of that name has the child converted, where a null child gives
     * null. A SoapObject that is itself named resultName is converted whole. Anything else gives
     * null. Example: a reply holding a child "TopicSet" has that child converted to
     * SoapTopicSetType by the envelope.
     */
    Object getResult(Class destObj, Object source, String resultName, SoapExtendedSoapSerializationEnvelope __envelope) throws Exception {
        if (source == null)
            return null;
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soapPrimitive = (SoapPrimitive) source;
            if (soapPrimitive.getName().equals(resultName))
                return __envelope.get(source, destObj);
        }
        else {
            SoapObject soap = (SoapObject) source;
            if (soap.hasProperty(resultName))
            {
                Object property = soap.getProperty(resultName);
                if (property == null)
                    return null;
                return __envelope.get(property, destObj);
            }
            else if (soap.getName().equals(resultName))
                return __envelope.get(source, destObj);
        }

        return null;
    }

    /**
     * Takes no parameters; the request is an empty GetEventInstances element.
     */
    public  SoapTopicSetType GetEventInstances() throws Exception
    {

        return (SoapTopicSetType) execute(new SoapIWcfMethod()
        {

            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();

                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "GetEventInstances");

                __envelope.setOutputSoapObject(__soapReq);

                return __envelope;
            }

            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object inResult) throws Exception
            {
                return (SoapTopicSetType) getResult(SoapTopicSetType.class, inResult, "TopicSet", __envelope);
            }
        }, "http://www.dortedex.com/vapix/ws/event1/GetEventInstances");
    }
    public  String AddScheduledEvent(final SoapNewScheduledEvent NewScheduledEvent) throws Exception
    {

        return (String) execute(new SoapIWcfMethod()
        {

            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();

                // Registers the parameter class under its element name so the envelope can
                // serialize the complex argument.
                __envelope.addMapping( "http://www.dortedex.com/vapix/ws/event1", "NewScheduledEvent", new SoapNewScheduledEvent().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "AddScheduledEvent");


                __envelope.setOutputSoapObject(__soapReq);


                PropertyInfo __property;
                __property = new PropertyInfo();
                __property.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __property.name = "NewScheduledEvent";
                __property.type = SoapNewScheduledEvent.class;
                __property.setValue(NewScheduledEvent);
                __soapReq.addProperty(__property);


                return __envelope;
            }

            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object inResult) throws Exception
            {
                // Reads the EventID child. An exact SoapPrimitive is turned into its text, a
                // String is returned as is, and any other type or a null value gives null.
                Object retObj = ((SoapObject)inResult).getProperty("EventID");
                if(retObj!=null)
                    if(retObj.getClass().equals(SoapPrimitive.class)){
                        SoapPrimitive primitive =(SoapPrimitive) retObj;
                        return primitive.toString();
                    }
                    else if(retObj instanceof String)
                        return (String)retObj;
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/AddScheduledEvent");
    }
    /**
     * ProcessResult ignores the reply, so the caller learns about success only by the absence of
     * an exception.
     */
    public  void RemoveScheduledEvent(final String EventID) throws Exception
    {
        execute(new SoapIWcfMethod()
        {

            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();

                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "RemoveScheduledEvent");


                __envelope.setOutputSoapObject(__soapReq);


                PropertyInfo __property;
                __property = new PropertyInfo();
                __property.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __property.name = "EventID";
                __property.type = PropertyInfo.STRING_CLASS;
                __property.setValue(EventID);
                __soapReq.addProperty(__property);


                return __envelope;
            }

            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object inResult) throws Exception
            {
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/RemoveScheduledEvent");
    }
    public  SoapScheduledEvents GetScheduledEvents(final SoapScheduleFilter ScheduleFilter) throws Exception
    {

        return (SoapScheduledEvents) execute(new SoapIWcfMethod()
        {

            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();

                __envelope.addMapping( "http://www.dortedex.com/vapix/ws/event1", "ScheduleFilter", new SoapScheduleFilter().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "GetScheduledEvents");


                __envelope.setOutputSoapObject(__soapReq);


                PropertyInfo __property;
                __property = new PropertyInfo();
                __property.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __property.name = "ScheduleFilter";
                __property.type = SoapScheduleFilter.class;
                // A null filter is replaced by ksoap2's skip marker so the filter element is left
                // out of the request.
                __property.setValue((ScheduleFilter!=null) ? ScheduleFilter:SoapPrimitive.NullSkip);
                __soapReq.addProperty(__property);


                return __envelope;
            }

            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object inResult) throws Exception
            {
                return (SoapScheduledEvents) getResult(SoapScheduledEvents.class, inResult, "ScheduledEvents", __envelope);
            }
        }, "http://www.dortedex.com/vapix/ws/event1/GetScheduledEvents");
    }
    public  Boolean ChangeVirtualInputState(final Integer port,final Boolean active) throws Exception
    {

        return (Boolean) execute(new SoapIWcfMethod()
        {

            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();

                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "ChangeVirtualInputState");


                __envelope.setOutputSoapObject(__soapReq);


                PropertyInfo __property;
                __property = new PropertyInfo();
                __property.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __property.name = "port";
                __property.type = PropertyInfo.INTEGER_CLASS;
                __property.setValue(port);
                __soapReq.addProperty(__property);


                PropertyInfo __property2;
                __property2 = new PropertyInfo();
                __property2.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __property2.name = "active";
                __property2.type = PropertyInfo.BOOLEAN_CLASS;
                __property2.setValue(active);
                __soapReq.addProperty(__property2);


                return __envelope;
            }

            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object inResult) throws Exception
            {
                // Reads stateChanged. Primitive text becomes true only when it equals "true"
                // ignoring case, so "TRUE" gives true while "1" gives false. A Boolean is returned
                // as is, and a missing value gives null.
                Object retObj = ((SoapObject)inResult).getProperty("stateChanged");
                if(retObj!=null)
                    if(retObj.getClass().equals(SoapPrimitive.class)){
                        SoapPrimitive primitive =(SoapPrimitive) retObj;
                        return new Boolean(primitive.toString());
                    }
                    else if(retObj instanceof Boolean)
                        return (Boolean)retObj;
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/ChangeVirtualInputState");
    }

    /**
     * The contract execute relies on: CreateSoapEnvelope runs first, and ProcessResult runs only
     * after a reply arrives that is not a fault.
     */
    interface SoapIWcfMethod
    {

        SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

        Object ProcessResult(SoapExtendedSoapSerializationEnvelope callContext, Object inResult) throws Exception;
    }

    protected Object execute(SoapIWcfMethod execution, String SoapAction) throws Exception
    {

            Transport __httpTransport = createTransport();
            // The debug flag must be set before the call, because the transport records the
            // request and response dumps only while it is on.
            __httpTransport.debug = enableLogging;

            SoapExtendedSoapSerializationEnvelope __envelope = execution.CreateSoapEnvelope();

            try
            {
                sendRequest(SoapAction, __envelope, __httpTransport);
            }
            finally {
                // Runs in finally so the dumps are logged even when sending throws; the exception
                // then propagates after logging.
                if (__httpTransport.debug) {

                    if (__httpTransport.requestDump!=null)
                        Log.i("requestDump", __httpTransport.requestDump);
                    if (__httpTransport.responseDump!=null)
                        Log.i("responseDump", __httpTransport.responseDump);
                }
            }

            // bodyIn holds the parsed reply body; it is checked for a fault before any result
            // decoding.
            Object inResult = __envelope.bodyIn;

            if (inResult instanceof SoapFault)
            {
                SoapFault sf = (SoapFault) inResult;
                throw convertToException(sf, __envelope);
            }

            return execution.ProcessResult(__envelope, inResult);
    }
    /**
     * Inspects only the first child of the fault detail and tries the four known fault names in
     * order, returning a typed exception for the first match. Errors raised while matching are
     * printed and skipped. The fallback is a plain Exception carrying the fault string. The
     * exception is returned, and execute throws it.
     */
    Exception convertToException(SoapFault sf, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        if (sf.detail != null && sf.detail.getChildCount() > 0) {
            Element el = (Element) sf.detail.getChild(0);
            try
            {
                SoapObject detail;
                detail = soapEnvelope.GetExceptionDetail(el, "http://www.dortedex.com/vapix/ws/event1", "InvalidScheduleFault");
                if(detail!=null)  {
                    return new SoapInvalidScheduleFault(detail, soapEnvelope);
                }
                detail = soapEnvelope.GetExceptionDetail(el, "http://www.dortedex.com/vapix/ws/event1", "InvalidScheduledEventIDFault");
                if(detail!=null)  {
                    return new SoapInvalidScheduledEventIDFault(detail, soapEnvelope);
                }
                detail = soapEnvelope.GetExceptionDetail(el, "http://www.dortedex.com/vapix/ws/event1", "ScheduledEventAlreadyExistsFault");
                if(detail!=null)  {
                    return new SoapScheduledEventAlreadyExistsFault(detail, soapEnvelope);
                }
                detail = soapEnvelope.GetExceptionDetail(el, "http://www.dortedex.com/vapix/ws/event1", "ScheduledEventNotFoundFault");
                if(detail!=null)  {
                    return new SoapScheduledEventNotFoundFault(detail, soapEnvelope);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return new Exception(sf.faultstring);
    }

}

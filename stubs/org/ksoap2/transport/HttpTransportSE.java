// Stands in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE): SOAP 1.2 over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    /**
     * The action goes in the Content-Type as SOAP 1.2 asks. A reply with an error status is still
     * parsed when it is XML (a SOAP Fault); otherwise it throws IOException.
     */
    @Override
    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] requestData = request.toByteArray();
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This stub ignores the envelope's version and always sends the SOAP 1.2 content type,
            // whereas ksoap2 sends text/xml with a SOAPAction header for older envelope versions.
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            if (headers != null) {
                for (HeaderProperty header : headers)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setFixedLengthStreamingMode(requestData.length);
            OutputStream out = connection.getOutputStream();
            out.write(requestData);
            out.close();

            int status = connection.getResponseCode();
            byte[] responseData = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            responseDump = debug ? new String(responseData, "UTF-8") : null;
            String contentType = connection.getContentType();
            // ksoap2 throws HttpResponseException here, which keeps the status code; this stub
            // throws a plain IOException that carries the status only in its message.
            if (status >= 400 && (contentType == null || !contentType.contains("xml")))
                throw new IOException("HTTP request failed, HTTP status: " + status);

            List<HeaderProperty> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue())
                        responseHeaders.add(new HeaderProperty(field.getKey(), value));
                }
            }
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(responseData), null);
            envelope.parse(parser);
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in == null)
            return data.toByteArray();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; )
            data.write(buffer, 0, count);
        in.close();
        return data.toByteArray();
    }
}

// Stands in for the ksoap2 library (org.ksoap2.transport.HttpsTransportSE): the SOAP transport over https.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}

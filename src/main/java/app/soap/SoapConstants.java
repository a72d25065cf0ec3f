/*
 * Shared constants for building SOAP requests: HTTP header names and values, timeouts, proxy
 * header names with their agent strings, and the element names and namespace pairs of a SOAP
 * envelope.
 */
package app.soap;

public class SoapConstants {

    public static final String USER_AGENT = "User-Agent";
    public static final String DLNA_DOC_VALUE = "UPnP/1.0 DLNADOC/1.50";
    /**
     * Timeouts for the connect and read phases; the read timeout is four times the connect
     * timeout.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 40000;
    public static final String HOST = "HOST";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_VALUE = "application/soap+xml, application/dime, multipart/related, text/*";
    public static final String SOAP_ACTION = "SOAPAction";

    public static final String DLNA_PROXY_HEADER = "X-Telepathy-DLNAProxy-DMP";
    public static final String DLNA_PROXY_AGENT = "ExampleApp/2.3";

    public static final String WEBAPI_PROXY_HEADER = "X-Telepathy-WebAPIProxy-HTTPClient";
    public static final String WEBAPI_PROXY_AGENT = "ExampleApp/2.12";

    public static final String AV_CLIENT_INFO_HEADER = "X-AV-Client-Info";
    public static final String AV_CLIENT_INFO_VALUE = "av=5.0; cn=\"Example Company\"; mn=\"Video & TV SideView\"";

    /**
     * The prefix bound by the NS_U_ATTR attribute, xmlns:u.
     */
    public static final String SERVICE_PREFIX = "u";
    public static final String ENVELOPE_TAG = "soapenv:Envelope";
    public static final String BODY_TAG = "soapenv:Body";
    public static final String NS_U_ATTR = "xmlns:u";
    /**
     * Built at class initialisation by NameValuePair.format without escaping, so its exact text
     * depends on that method.
     */
    public static final String CONTENT_TYPE_XML = "text/xml; " +
            new NameValuePair("charset", "utf-8").format(false);
    /**
     * The standard SOAP 1.1 envelope, XML Schema and schema-instance namespaces, followed by the
     * SOAP 1.1 encoding style.
     */
    public static final NameValuePair NS_SOAPENV = new NameValuePair("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
    public static final NameValuePair NS_XSD = new NameValuePair("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    public static final NameValuePair NS_XSI = new NameValuePair("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    public static final NameValuePair ENCODING_STYLE = new NameValuePair("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
}

/*
 * Sends UPnP SOAP actions and plain GET requests over HttpURLConnection and hands each successful
 * response body to a ResponseHandler. execute chooses the path by RequestKind type. Type 4 sends a
 * GET with minimal headers; every other type POSTs an envelope from buildEnvelope with headers
 * from buildSoapHeaders. Both paths share the same timeouts and error mapping. Socket failures and
 * non-200 replies become SoapResponseException, and SOAP fault details are read through the static
 * SoapFaultParser.
 */
package app.soap;

import app.content.GetChapterRequest;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SoapClient {

    public static final String TAG = "i";

    public final ServerAttribute serverAttribute;

    /**
     * This map is keyed by RequestKind key. execute passes the value, together with endpointUrl,
     * to UrlUtils.toUrl to get the POST target. These entries are never set as HTTP request
     * properties.
     */
    public final Map<String, String> headers;

    public final String endpointUrl;

    public SoapClient(String endpointUrl, ServerAttribute serverAttribute, Map<String, String> headers) {

        this.endpointUrl = endpointUrl;
        this.serverAttribute = serverAttribute;
        this.headers = headers;

    }

    public final String buildAction(RequestKind serviceInfo, String actionName, String arguments) {

        // For example, action Browse gives element u:Browse. It carries the encoding-style
        // attribute and xmlns:u bound to the service namespace, with the arguments as its content.
        final String elementName = "u:" + actionName;
        final List<NameValuePair> attList = new ArrayList<NameValuePair>();
        attList.add(SoapConstants.ENCODING_STYLE);
        attList.add(new NameValuePair("xmlns:u", serviceInfo.getNamespace()));

        return XmlTags.element(elementName, attList, arguments, false);
    }

    /**
     * UPnPのSOAPエンベロープ (soapenv:Envelope / soapenv:Body / u:ActionName) を構築する。
     *
     * @param serviceInfo
     *            RequestKind
     * @param actionName
     *            アクション名
     * @param arguments
     *            アクションの引数情報
     * @return UPnP エンベロープ文字列
     */
    public final String buildEnvelope(RequestKind serviceInfo, String actionName, String arguments) {

        // The envelope is built from the inside out. The action element goes into soapenv:Body,
        // which then goes into soapenv:Envelope with the envelope, XSD and XSI namespace
        // attributes.
        final String body = XmlTags.element("soapenv:Body", null,
                buildAction(serviceInfo, actionName, arguments), false);

        final List<NameValuePair> attList = new ArrayList<NameValuePair>();
        attList.add(SoapConstants.NS_SOAPENV);
        attList.add(SoapConstants.NS_XSD);
        attList.add(SoapConstants.NS_XSI);

        return XmlTags.element("soapenv:Envelope", attList, body, false);
    }

    /**
     * RequestKindとアクション名からSOAPリクエストに必要なヘッダを組み立てる
     *
     * @param serviceInfo
     *            RequestKind
     * @param actionName
     *            アクション名
     * @return リクエストヘッダ
     */
    public final Map<String, String> buildSoapHeaders(RequestKind serviceInfo, String actionName) {

        // LinkedHashMap keeps insertion order, so request properties are set in the order written
        // here.
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        // Only type 3 requests get the DLNA user agent.
        if (serviceInfo.getType() == 3) {
            headers.put("User-Agent", "UPnP/1.0 DLNADOC/1.50");
        }

        // The proxy header is added only when ConnectionResolver.isLoopbackAttribute accepts the
        // server attribute.
        if (ConnectionResolver.isLoopbackAttribute(serverAttribute)) {
            headers.put("X-Telepathy-DLNAProxy-DMP", "ExampleTVSideView/2.3");
        }

        headers.put("Content-Type", SoapConstants.CONTENT_TYPE_XML);
        headers.put("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
        // The value is quoted namespace#action; for example, namespace urn:a and action Browse
        // give "urn:a#Browse".
        headers.put("SOAPAction", "\"" + serviceInfo.getNamespace() + "#" + actionName + "\"");
        headers.put("X-AV-Client-Info", "av=5.0; cn=\"Example Inc.\"; mn=\"Video & TV SideView\"");

        return headers;
    }

    public final Map<String, String> buildBaseHeaders(String url) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        headers.put("HOST", url.substring(7));
        // The GET carries no body.
        headers.put("Content-Length", "0");
        headers.put("Accept", "application/soap+xml, application/dime, multipart/related, text/*");

        if (ConnectionResolver.isLoopbackAttribute(serverAttribute)) {
            headers.put("X-Telepathy-DLNAProxy-DMP", "ExampleTVSideView/2.3");
        }

        return headers;
    }

    public final void getRequest(URL url, Map<String, String> headers, ResponseHandler responseHandler)
            throws IOException, SoapResponseException {
        Objects.toString(url);

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect wait is 10 s and the read wait is 40 s. A wait that runs out surfaces as
        // SocketTimeoutException and is mapped below.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(40 * 1000);

        // リクエストヘッダの追加
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        try {
            connection.connect();
        } catch (final SocketTimeoutException e) {
            // SocketTimeoutException is an InterruptedIOException, not a SocketException, so the
            // two catch blocks never overlap.
            throw new SoapResponseException(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
        } catch (final SocketException e) {
            connection.getResponseCode();
            // Other socket failures are mapped from the HTTP status the connection reports.
            throw new SoapResponseException(SoapStatus.getSoapStatus(connection.getResponseCode()));
        }

        final int responseCode = connection.getResponseCode();

        // Any status other than 200 is an error. The fault body, if present, is first parsed into
        // SoapFaultParser's static fields, and parse resets errorCode to -1 before it reads. After
        // that, 403 maps to ERR_FORBIDDEN and any other status maps through the parsed errorCode.
        if (HttpURLConnection.HTTP_OK != responseCode) {
            final InputStream soapFaultInputStream = connection.getErrorStream();

            if (soapFaultInputStream != null) {
                SoapFaultParser.parse(soapFaultInputStream);
                soapFaultInputStream.close();
            }

            if (responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                throw new SoapResponseException(SoapStatus.getSoapStatus(SoapFaultParser.getErrorCode()));
            } else {
                throw new SoapResponseException(SoapStatus.ERR_FORBIDDEN);
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            // The handler reads the body while the connection is open. The finally block closes
            // the stream and disconnects whether parsing returns or throws.
            responseHandler.parseResponse(inputStream);
        } catch (final SocketTimeoutException e) {
            throw new SoapResponseException(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
        } catch (final SocketException e) {
            connection.getResponseCode();
            throw new SoapResponseException(SoapStatus.getSoapStatus(connection.getResponseCode()));
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
        }

    }

    public final void postRequest(URL url, Map<String, String> headers, String soapString,
            ResponseHandler responseHandler) throws IOException, SoapResponseException {
        Objects.toString(url);

        // The null check comes before openConnection, which would otherwise fail with a
        // NullPointerException.
        if (url == null) {
            throw new SoapResponseException(SoapStatus.ERR_UNKNOWN);
        }

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(40 * 1000);
        // Enabling output makes HttpURLConnection send the request as a POST once the body stream
        // is obtained and written.
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // リクエストヘッダの追加
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        try {
            connection.connect();
        } catch (final SocketTimeoutException e) {
            throw new SoapResponseException(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
        } catch (final SocketException e) {
            connection.getResponseCode();
            throw new SoapResponseException(SoapStatus.getSoapStatus(connection.getResponseCode()));
        }

        final OutputStream out = connection.getOutputStream();
        final PrintStream ps = new PrintStream(out);
        // A null body sends an empty POST. PrintStream encodes the text with the platform default
        // charset.
        if (soapString != null) {
            ps.print(soapString);
        }
        ps.close();
        ps.flush();

        // Reading the status completes the exchange, so it must come after the body has been
        // written.
        final int responseCode = connection.getResponseCode();

        if (HttpURLConnection.HTTP_OK != responseCode) {
            final InputStream soapFaultInputStream = connection.getErrorStream();

            if (soapFaultInputStream != null) {
                SoapFaultParser.parse(soapFaultInputStream);
                soapFaultInputStream.close();
            }
            SoapFaultParser.getErrorCode();

            if (responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                throw new SoapResponseException(SoapStatus.getSoapStatus(SoapFaultParser.getErrorCode()));
            } else {
                throw new SoapResponseException(SoapStatus.ERR_FORBIDDEN);
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            responseHandler.parseResponse(inputStream);
        } catch (final SocketTimeoutException e) {
            throw new SoapResponseException(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
        } catch (final SocketException e) {
            connection.getResponseCode();
            throw new SoapResponseException(SoapStatus.getSoapStatus(connection.getResponseCode()));
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
        }
    }

    /**
     * 引数のリクエストをHTTPで送信する。種別4はGET、それ以外はSOAPエンベロープをPOSTする。
     * 
     * @param r
     *            送信するRequestオブジェクト.
     * @param responseHandler
     *            レスポンス処理用のObject.
     * @return 引数のresponseHandler
     */
    public ResponseHandler execute(SoapRequest r, ResponseHandler responseHandler) throws IOException,
            SoapResponseException {

        final RequestKind serviceInfo = r.getServiceInfo();
        String soapEnvelope = null;
        Map<String, String> soapHeaders = null;

        if (serviceInfo.getType() == 4) {
            // Type 4 requests must be GetChapterRequest instances; any other class fails here with
            // ClassCastException.
            final GetChapterRequest getChapterRequest = (GetChapterRequest) r;

            // The base headers take the host from endpointUrl, while the GET itself goes to the
            // URL held by the request.
            soapHeaders = buildBaseHeaders(endpointUrl);

            getRequest(getChapterRequest.getUrl(), soapHeaders, responseHandler);
        } else {
            soapEnvelope = buildEnvelope(serviceInfo, r.getActionName(), r.getArguments());
            soapHeaders = buildSoapHeaders(serviceInfo, r.getActionName());

            // Envelope and headers are built for each request, but the target URL comes from the
            // constructor map's entry for this service key, combined with endpointUrl.
            postRequest(UrlUtils.toUrl(headers.get(serviceInfo.getKey()), endpointUrl), soapHeaders, soapEnvelope,
                    responseHandler);
        }

        // The same handler is returned, so the caller can read its parsed result directly.
        return responseHandler;
    }
}

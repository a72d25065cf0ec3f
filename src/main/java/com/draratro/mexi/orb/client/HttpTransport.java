/*
 * Sends one JSON-RPC text as an HTTP POST and returns the response body as text. send opens a
 * connection through the client context's shared resources and hands requestHeaders to them.
 * writeRequestBody then sets the headers, method, timeouts and a fixed-length UTF-8 body.
 * openResponseStream demands status 200, and readResponseBody reads up to the configured character
 * limit. Connection, status and read failures become an HttpException that carries a Status code,
 * or the HTTP status itself for a non-200 reply. requestHeaders persists across calls, while
 * responseHeaders is replaced on each send.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HTTP transport for ORB to exchange JSON-RPC objects with ORB server.
 * <p>
 *  This class is not thread safe.
 * </p>
 */
public class HttpTransport {

    public static final String TAG = "b";

    /**
     * Keys are matched exactly as given, so "Cookie" and "cookie" would be separate entries; each
     * list is written as one request property.
     */
    public final Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();

    public final ClientContext factory;

    /**
     * Connect timeout in msec, the same for every send; the read timeout comes with each call
     * instead.
     */
    public final int timeout;

    /**
     * Stays null after any send that fails before the response stream opens.
     */
    public Map<String, List<String>> responseHeaders;

    /**
     * Creates a HTTP connection handler with a ClientContext instance.
     *
     * @param factory Client context
     * @param timeoutInMsec The connect timeout in msec for this HTTP transport.
     */
    public HttpTransport(ClientContext factory, int timeoutInMsec) {
        this.responseHeaders = new HashMap<String, List<String>>();
        this.factory = factory;
        this.timeout =  timeoutInMsec;
    }

    /**
     * Add a HTTP end-to-end header to be set. A header with the same name is replaced.
     *
     * @param name of the header
     * @param value of the header
     */
    public void addHeader(String name, String value) {
        // The single-element list replaces whatever list was stored under this exact name.
        final List<String> newValue = new ArrayList<String>();
        newValue.add(value);
        putHeaderValues(name, newValue);
    }

    /**
     * put a HTTP header that is valid under the HTTP 1.1. If there was a header with same name,
     * The older one would be deleted.
     *
     * @param name of the header
     * @param values values.
     */
    public void putHeaderValues(String name, List<String> values) {
        requestHeaders.put(name, values);
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Sends a JSON-RPC object to ORB server.
     *
     * @param uri to send it.
     * @param content JSON-RPC in text.
     * @param readTimeout read timeout in msec.
     * @return JSON-RPC response in text.
     * @throws HttpException if any error happens for the connection.
     */
    public String send(
            URL uri,
            String content,
            int readTimeout) throws HttpException {

        InputStream response = null;
        // Reset first so that a failed send leaves null behind, not the headers of an earlier
        // call.
        responseHeaders = null;
        URI trueUri;

        try {
            trueUri = uri.toURI();
        } catch (URISyntaxException e1) {
            OrbLog.exception(TAG, e1);
            throw new HttpException(Status.CLIENT_INTERNAL_ERROR.toInt());
        }

        final URLConnection conn;
        try {
            conn = factory.getSharedResources().openConnection(uri);
        } catch (IOException e) {
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.CLIENT_INTERNAL_ERROR.toInt());
        }

        // Any connection that is not an HttpURLConnection is rejected with ILLEGAL_ARGUMENT before
        // headers or body are touched.
        if (!(conn instanceof HttpURLConnection)) {
            OrbLog.warningWithUri(TAG, trueUri, "This is not a HttpURLConnection...");
            throw new HttpException(Status.ILLEGAL_ARGUMENT.toInt());
        }

        HttpURLConnection httpConn = (HttpURLConnection) conn;

        // requestHeaders is handed over before writeRequestBody, so whatever is added here is sent
        // with this request.
        factory.getSharedResources().addCustomHeaders(requestHeaders);

        writeRequestBody(trueUri, httpConn, content, requestHeaders, timeout, readTimeout);

        try {
            response = openResponseStream(trueUri, httpConn);
            // The headers are captured only after a 200 status and an opened stream.
            responseHeaders = httpConn.getHeaderFields();
            return readResponseBody(trueUri, response);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    OrbLog.exceptionWithUri(TAG, trueUri, e);
                }
            }
            // In debug mode the connection is left undisconnected.
            if (!factory.isDebugEnabled()) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Add CookieJar asis in HTTP transport. CookieJar itself has to handle "Domain",
     * "HttpOnly", "Expire" and each Http client is not care about that.
     *
     * @param cookies cookies to be sent
     */
    public void addCookies(final List<HttpCookie> cookies) {
        // A null or empty list leaves any earlier Cookie entry in place.
        if (cookies == null || cookies.size() == 0) {
            return;
        }
        StringBuilder cookie = new StringBuilder();
        final List<String> cookiesStr = new ArrayList<String>();
        for (HttpCookie acookie : cookies) {
            // Only name=value is kept, without attributes. For example, cookies sid=abc and
            // lang=en become the list ["sid=abc","lang=en"], which writeRequestBody later joins as
            // "sid=abc;lang=en", replacing the whole previous Cookie entry.
            cookie.setLength(0);
            cookie.append(acookie.getName());
            cookie.append('=');
            cookie.append(acookie.getValue());
            cookiesStr.add(cookie.toString());
        }
        putHeaderValues(HttpHeaders.COOKIE, cookiesStr);
    }

    public static InputStream openResponseStream(URI trueUri, HttpURLConnection httpConn)
            throws HttpException {
        InputStream response;
        final int result;
        try {
            // A SocketTimeoutException here maps to RESPONSE_TIMEOUT, and any other IOException to
            // TRANSPORT_DISCONNECTED.
            result = httpConn.getResponseCode();
        } catch (SocketTimeoutException e) {
            OrbLog.warningWithUri(TAG, trueUri, "SocketTimeoutException during getResponseCode.");
            throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
        } catch (IOException e) {
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        }

        // Any other code, such as 204 or 500, is thrown as is, so callers receive the raw HTTP
        // status instead of a Status value.
        if (result != HttpURLConnection.HTTP_OK) {
            OrbLog.warningWithUri(TAG, trueUri, "HTTP status code is not 200 OK: " + result);
            throw new HttpException(result);
        }
        try {
            response = new BufferedInputStream(httpConn.getInputStream());
        } catch (SocketTimeoutException e) {
            OrbLog.warningWithUri(TAG, trueUri, "SocketTimeoutException during getInputStream.");
            throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
        } catch (IOException e) {
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        }
        return response;
    }

    public static void writeRequestBody(URI trueUri, HttpURLConnection httpConn,
                                        String content,
                                        Map<String, List<String>> headers,
                                        int connectTimeout, int readTimeout)
            throws HttpException {

        final byte[] postContent;
        try {
            // The body is encoded first because the fixed streaming length must be a byte count,
            // not a character count.
            postContent = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // should not happen.
            throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
        }

        OrbLog.verboseWithUriDetail(TAG, trueUri, "ConnectTimeout", connectTimeout + "[msec]");
        OrbLog.verboseWithUriDetail(TAG, trueUri, "ReadTimeout", readTimeout + "[msec]");

        StringBuilder values = new StringBuilder();
        String delimiter;
        for (Map.Entry<String, List<String>> ahead : headers.entrySet()) {
            values.setLength(0); //clearing
            int valuesSize = ahead.getValue().size();
            // An empty list sets nothing and one value is used verbatim. Several values are joined
            // with ";" only when the key is exactly "Cookie" and with "," otherwise, so a key
            // spelled "cookie" would get commas.
            if (valuesSize != 0) {
                if (valuesSize != 1) {
                    if (HttpHeaders.COOKIE.equals(ahead.getKey())) {
                        delimiter = ";";
                    } else {
                        delimiter = ",";
                    }
                    for (String value : ahead.getValue()) {
                        if (values.length() != 0) {
                            values.append(delimiter);
                        }
                        values.append(value);
                    }
                } else {
                    values.append(ahead.getValue().get(0));
                }
                final String key = ahead.getKey();
                final String keyValue = values.toString();
                // Cookie and credential values are not logged.
                OrbLog.verboseWithUriDetail(TAG, trueUri, "setRequestProperty",
                        key + " " + (HttpHeaders.isSafeHeader(key) ? keyValue : "<hidden>"));
                httpConn.setRequestProperty(key, keyValue);
            }
        }

        try {
            httpConn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            // must not happen
            throw new UnsupportedOperationException("POST method must be supported.");
        }

        // Both timeouts are set before getOutputStream, which is where the connection is actually
        // made.
        httpConn.setConnectTimeout(connectTimeout);
        httpConn.setReadTimeout(readTimeout); // doInput is implicitly set 'true'.
        httpConn.setDoOutput(true);
        // For example, a body of the single character "é" gives a length of 2, since UTF-8 encodes
        // it in two bytes.
        httpConn.setFixedLengthStreamingMode(postContent.length);

        OutputStream out = null;
        try {
            // On the write side, timeouts and all other failures alike map to
            // TRANSPORT_DISCONNECTED, unlike the read side, where a timeout gives
            // RESPONSE_TIMEOUT.
            out = new BufferedOutputStream(httpConn.getOutputStream());
            out.write(postContent);
        } catch (SocketTimeoutException e) {
            // XXX Are the following errors connections?
            // XXX Is there any better error message?
            OrbLog.warningWithUri(TAG, trueUri, "SocketTimeoutException during getOutputStream.");
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } catch (IOException e) {
            // FileNotFoundException, SocketException, UnknownHostException, etc
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } catch (NullPointerException e) {
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } finally {
            // A failure to close is only logged; the exception already in flight, if any, still
            // propagates.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    OrbLog.exceptionWithUri(TAG, trueUri, e);
                }
            }
        }
    }

    public final String readResponseBody(final URI trueUri, final InputStream responseStream)
            throws HttpException {
        String responseText;
        BufferedReader reader = null;
        try {
            // Closing this reader in the finally block also closes responseStream, before send
            // closes that stream again.
            reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
            responseText = readBody(trueUri, reader, OrbClientSettings.getMaxBufferSize());
            OrbLog.debugWithUriDetail(TAG, trueUri, "ResponseBody", responseText);
        } catch (UnsupportedEncodingException e) {
            // Should not happen.
            throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
        } catch (IOException e) {
            OrbLog.exceptionWithUri(TAG, trueUri, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    OrbLog.exceptionWithUri(TAG, trueUri, e);
                }
            }
        }
        return responseText;
    }

    /**
     * Characters requested per read call, not a limit on the body.
     */
    public static final int BUFFER_SIZE = 1024;

    public static String readBody(URI uri, BufferedReader reader, int charCount)
            throws IOException, HttpException {
        final StringBuilder builder = new StringBuilder();
        char[] body = new char[BUFFER_SIZE];
        int len;
        int totalSize = 0;
        // The running total is checked before the chunk is appended. With charCount 2048, two full
        // chunks reach exactly 2048 and pass, but one more character makes 2049 and throws
        // ILLEGAL_RESPONSE.
        while ((len = reader.read(body, 0, BUFFER_SIZE)) != -1) {
            totalSize += len;
            if (totalSize > charCount) {
                OrbLog.errorWithUri(TAG, uri, "Text message too large > " + charCount + " chars.");
                throw new HttpException(Status.ILLEGAL_RESPONSE.toInt());
            }
            builder.append(body, 0, len);
        }
        // An empty body gives null, not "", so send can return null.
        if (builder.length() == 0) {
            return null;
        }
        return builder.toString();
    }
}

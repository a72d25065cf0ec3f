/*
 * Sends one request body by HTTP POST over a connection from the peer context and returns the
 * whole response body as a string, or throws an HttpException that carries either a Status code or
 * the server's raw HTTP status. Header fields added through addRequestField or setCookie build up
 * in one map, which httpPost applies to every post after letting the connection exposure adjust
 * it. httpPost runs prepareConnection, which sets headers and timeouts and writes the body, then
 * getResponseStream, then readStreamAsString. The response headers of the last successful post are
 * kept for getResponseHeaders. No method synchronizes on this shared state.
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to perform synchronous HTTP POST requests.
 *
 * <p><h3>Implementation detail</h3><br>
 * Each API request is performed as follows. </p>
 *
 * <p><B>1. Construct</B><br>
 * This part is implemented in <code>BlockingHttpClient.httpPost(~)</code>.</p>
 * <ul>
 * <li>Set HTTP headers.</li>
 * <li>Write request body to output stream.</li>
 * </ul>
 *
 * <p><B>2. Response</B><br>
 * This part is implemented in <code>BlockingHttpClient.getResponseStream(~)</code>
 * and <code>BlockingHttpClient.readStreamAsString(~)</code>.</p>
 * <ul>
 * <li>Receive the API response from the server.</li>
 * <li>Read the response body from input stream.</li>
 * </ul>
 *
 */
class BlockingHttpClient {
    private static final String TAG = BlockingHttpClient.class.getSimpleName();
    private static final int READ_BUF_SIZE = 1024;

    /**
     * Keeps its entries across posts; adding a name again replaces its earlier values, and names
     * are matched exactly, so different letter cases are separate entries.
     */
    private final Map<String, List<String>> mRequestHeaders = new HashMap<>();
    private final PeerContext mSession;
    private final OrbClientPolicy mPolicy;
    private final int mConnectTimeout;
    /**
     * Set to null at the start of each post and filled only after a 200 response.
     */
    private Map<String, List<String>> mHttpResponseHeaders = new HashMap<>();

    BlockingHttpClient(
            OrbClientPolicy policy,
            PeerContext session,
            int connectTimeout) {
        mPolicy = policy;
        mSession = session;
        mConnectTimeout = connectTimeout;
    }

    /**
     * Add a header field.
     *
     * @param fieldName   the field name.
     * @param fieldValues the field values.
     */
    void addRequestField(String fieldName, List<String> fieldValues) {
        // Stores the caller's list itself, so later changes to that list change what is sent.
        mRequestHeaders.put(fieldName, fieldValues);
    }

    /**
     * Add a header field.
     *
     * @param fieldName  the field name.
     * @param fieldValue the field value.
     */
    void addRequestField(String fieldName, String fieldValue) {
        List<String> list = new ArrayList<>();
        list.add(fieldValue);
        addRequestField(fieldName, list);
    }

    /**
     * Set the cookies to be sent to the server.
     *
     * @param cookieList List of cookies to be sent.
     */
    void setCookie(List<HttpCookie> cookieList) {
        // A null or empty list leaves the headers unchanged, including any Cookie field set
        // before.
        if ((cookieList == null) || (cookieList.size() == 0)) {
            return;
        }

        // Each cookie is sent as name=value only, without attributes such as path or domain;
        // prepareConnection joins several with ';', so cookies a=1 and b=2 become "a=1;b=2".
        StringBuilder sb = new StringBuilder();
        List<String> cookies = new ArrayList<>();
        for (HttpCookie cookie : cookieList) {
            sb.setLength(0);
            sb.append(cookie.getName())
                    .append('=')
                    .append(cookie.getValue());
            cookies.add(sb.toString());
        }
        addRequestField(HttpHeaders.COOKIE, cookies);
    }

    /**
     * Get response headers
     */
    Map<String, List<String>> getResponseHeaders() {
        // Returns null if the last post failed before a 200 response was read.
        return mHttpResponseHeaders;
    }

    /**
     * Posts the message to the specified URL.
     *
     * @param url     URL to post.
     * @param message message to be sent.
     * @return response of the message
     */
    String httpPost(URL url, String message, int readTimeout) throws HttpException {
        InputStream inputStream = null;
        // Cleared first so that headers from an earlier post are not reported after this one
        // fails.
        mHttpResponseHeaders = null;
        URLConnection urlConn;
        try {
            urlConn = mSession.getConnectionExposure().newURLConnection(url);
        } catch (IOException e) {
            OrbLogger.stacktrace(TAG, e);
            throw new HttpException(Status.CLIENT_INTERNAL_ERROR.toInt());
        }
        // URLs whose connection is not an HttpURLConnection are rejected as ILLEGAL_ARGUMENT
        // before any header is set.
        if (!(urlConn instanceof HttpURLConnection)) {
            OrbLogger.log(TAG, "This is not a HttpURLConnection...");
            throw new HttpException(Status.ILLEGAL_ARGUMENT.toInt());
        }

        HttpURLConnection httpConn = (HttpURLConnection) urlConn;
        // The exposure callback gets the live header map, so any change it makes is kept for later
        // posts too.
        mSession.getConnectionExposure().onCreatingHttpHeader(mRequestHeaders);
        prepareConnection(httpConn, message, mRequestHeaders, mConnectTimeout, readTimeout);
        try {
            inputStream = getResponseStream(httpConn);
            // Headers are read only once getResponseStream has accepted a 200 status.
            mHttpResponseHeaders = httpConn.getHeaderFields();
            return readStreamAsString(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    OrbLogger.stacktrace(TAG, e);
                }
            }
            // Runs on success and failure alike; with reuse enabled the connection is left open
            // and only the stream is closed.
            if (!mSession.isHttpConnectionReuseEnabled()) {
                httpConn.disconnect();
            }
        }
    }

    private static void prepareConnection(HttpURLConnection conn, String str,
                                          Map<String, List<String>> headers, int connectTimeout, int readTimeout) throws HttpException {
        byte[] postBytes;
        try {
            postBytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
        }

        if (OrbLogger.isVerboseEnabled()) {
            OrbLogger.verboseLog(TAG, "ConnectTimeout", connectTimeout + "[msec]");
            OrbLogger.verboseLog(TAG, "ReadTimeout", readTimeout + "[msec]");
        }

        StringBuilder sb = new StringBuilder();
        // A field with no values is skipped, one value is sent as is, and several are joined, e.g.
        // Accept with "a" and "b" becomes "a,b".
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            sb.setLength(0);
            List<String> values = entry.getValue();
            switch (values.size()) {
                case 0:
                    continue;
                case 1:
                    sb.append(entry.getValue().get(0));
                    break;
                default:
                    // Cookie values are joined with ';', other header values with ','.
                    String delimiter = HttpHeaders.COOKIE.equals(entry.getKey()) ? ";" : ",";
                    for (String value : values) {
                        if (sb.length() != 0) {
                            sb.append(delimiter);
                        }
                        sb.append(value);
                    }
                    break;
            }

            final String k = entry.getKey();
            final String v = sb.toString();
            if (OrbLogger.isVerboseEnabled()) {
                // Credentials such as cookies and authorization are not written to the log.
                String logged = HttpHeaders.isSafeHeader(k) ? v : "(hidden)";
                OrbLogger.verboseLog(TAG, "setRequestProperty", k + " " + logged);
            }
            // Replaces any earlier value for the same key on this connection.
            conn.setRequestProperty(k, v);
        }
        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            throw new UnsupportedOperationException("POST method must be supported.");
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoOutput(true);
        // The length is counted in UTF-8 bytes, not characters: a body "é" has one character but a
        // length of 2.
        conn.setFixedLengthStreamingMode(postBytes.length);

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(conn.getOutputStream());
            outputStream.write(postBytes);
        } catch (SocketTimeoutException e) {
            OrbLogger.log(TAG, "SocketTimeoutException during getOutputStream.");
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } catch (IOException | NullPointerException e) {
            OrbLogger.stacktrace(TAG, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } finally {
            // Closing flushes the buffered body; a failure while closing is only logged, not
            // thrown.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    OrbLogger.stacktrace(TAG, e);
                }
            }
        }
    }

    private static InputStream getResponseStream(HttpURLConnection conn) throws HttpException {
        InputStream inputStream = null;
        int responseCode;
        try {
            // Blocks until the status line arrives, bounded by the read timeout; a timeout here
            // maps to RESPONSE_TIMEOUT, any other I/O failure to TRANSPORT_DISCONNECTED.
            responseCode = conn.getResponseCode();
        } catch (SocketTimeoutException e) {
            OrbLogger.log(TAG, "SocketTimeoutException during getResponseCode.");
            throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
        } catch (IOException e) {
            OrbLogger.stacktrace(TAG, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        }
        // Only exactly 200 is accepted; any other code, including other 2xx codes such as 204, is
        // thrown as that HTTP number itself, not as a Status value.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                inputStream = conn.getInputStream();
                return new BufferedInputStream(inputStream);
            } catch (SocketTimeoutException e) {
                OrbLogger.log(TAG, "SocketTimeoutException during getInputStream.");
                throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
            } catch (IOException e) {
                OrbLogger.stacktrace(TAG, e);
                throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
            }
        } else {
            OrbLogger.log(TAG, "HTTP status code is not 200 OK: " + responseCode);
            throw new HttpException(responseCode);
        }
    }

    private String readStreamAsString(InputStream inputStream)
            throws HttpException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            // Reads the whole body, not just one line, up to the global response buffer limit
            // counted in characters.
            String response = readLimitedLine(reader, OrbGlobalSettings.getMaxResponseBuffer());

            OrbLogger.log(TAG, "ResponseBody", response);

            return response;

        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
        } catch (IOException e) {
            OrbLogger.stacktrace(TAG, e);
            throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    OrbLogger.stacktrace(TAG, e);
                }
            }
        }
    }

    private static String readLimitedLine(BufferedReader reader, int limit)
            throws HttpException, IOException {
        StringBuilder builder = new StringBuilder();
        char[] buf = new char[READ_BUF_SIZE];

        int charRead = 0;
        int total = 0;
        // The limit is checked after each chunk and before it is appended; with a limit of 1500,
        // chunks of 1024 and 1024 reach 2048 and throw ILLEGAL_RESPONSE on the second chunk.
        while ((charRead = reader.read(buf, 0, READ_BUF_SIZE)) != -1) {
            total += charRead;
            if (total > limit) {
                OrbLogger.log(TAG, "Text message too large > " + limit + " chars.");
                throw new HttpException(Status.ILLEGAL_RESPONSE.toInt());
            }
            builder.append(buf, 0, charRead);
        }
        // An empty body gives null rather than an empty string.
        return (builder.length() == 0) ? null : builder.toString();
    }
}

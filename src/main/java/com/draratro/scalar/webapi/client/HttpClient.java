/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns the response body as a
 * String, or the open response stream for notifications. Each request method clears the cancel
 * flag and opens a connection through openHttpStream or openHttpStreamPost. The body methods then
 * copy the response in a loop that checks that flag, and close everything through closeHttpStream.
 * Headers added with addRequestField go out with every later request, and the headers of the last
 * 200 response are kept for getResponseHeader. Failures leave as an HttpException whose response
 * value names the kind of failure, and one instance holds its current connection in a field, so
 * its requests must not overlap.
 */
package com.draratro.scalar.webapi.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

class HttpClient
{
    private static final String GET = "GET";

    private static final String POST = "POST";

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Stays filled across requests: every key added is sent with each later GET and POST, and
     * adding a key again replaces its value.
     */
    private final Map<String, String> mRequestHeaders = new HashMap<>();

    private HttpURLConnection mHttp;

    /**
     * Replaced with the header map of each response whose status is 200; other responses leave the
     * previous map in place, and it stays empty until the first such response.
     */
    private Map<String, List<String>> mHttpResponseHeaders = new HashMap<>();

    /**
     * Read by the copy loops only between reads, so it can end a body copy but not interrupt a
     * read already blocked on the network.
     */
    private boolean mIsCanceled = false;

    private static final String UTF8 = "UTF-8";

    private static final String NON_PROXY_HOSTS = "http.nonProxyHosts";

    /**
     * In milliseconds; used for every POST and for GETs whose caller gives no connect timeout.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 10000;

    private  static final String PRIVATE_IP_CLASS_A = "10.*.*.*";

    private static final String PRIVATE_IP_CLASS_B = "172.16.*.*|172.17.*.*|172.18.*.*|172.19.*.*|172.20.*.*"
            + "|172.21.*.*|172.22.*.*|172.23.*.*|172.24.*.*|172.25.*.*"
            + "|172.26.*.*|172.27.*.*|172.28.*.*|172.29.*.*|172.30.*.*"
            + "|172.31.*.*";

    private static final String PRIVATE_IP_CLASS_C = "192.168.*.*";

    /**
     * The patterns are joined with "|", the separator the http.nonProxyHosts property uses between
     * hosts.
     */
    private static final String PRIVATE_IP_ADDRESSES = PRIVATE_IP_CLASS_A + "|"
            + PRIVATE_IP_CLASS_B + "|" + PRIVATE_IP_CLASS_C;

    /**
     * Sets a JVM-wide system property, so it reaches every connection in the process that uses the
     * default proxy settings, not only the ones made here.
     */
    static void applyNonProxyHosts()
    {
        System.setProperty(NON_PROXY_HOSTS, PRIVATE_IP_ADDRESSES);
    }

    void addRequestField(String key, String value) {
        mRequestHeaders.put(key, value);
    }

    /**
     * The key is lowercased before lookup, so only names stored in lowercase in the last
     * response's header map can match; a null key throws NullPointerException.
     */
    List<String> getResponseHeader(String key) {
        return mHttpResponseHeaders.get(key.toLowerCase());
    }

    /**
     * Only sets the flag; each request method clears it when it starts, so a cancel issued before
     * a request has no effect on that request.
     */
    boolean cancel() {
        mIsCanceled = true;
        return true;
    }

    /**
     * Uses the default 10000 ms connect timeout; a timeout of 0 makes reads wait with no limit.
     */
    String httpGet(String url, int timeout) {

        return httpGet(url, null, 0, timeout);
    }

    String httpGet(String url, int readTimeout, int connectTimeout) {

        return httpGet(url, null, 0, readTimeout, connectTimeout);
    }

    String httpGet(String url, String proxyHost, int proxyPort, int timeout) {

        // proxy settings are not applied here
        return httpGet(url, null, 0, timeout, HTTP_CONNECT_TIMEOUT);
    }

    private String httpGet(String url, String proxyHost, int proxyPort, int readTimeout, int connectTimeout) {

        // Up to 102400 bytes per read; a 250000 byte body, for example, takes at least three reads
        // before read returns -1.
        final int maxData = 1024 * 100; // read buffer size
        int bufLen;
        ByteArrayOutputStream output;
        String response = null;
        byte[] data = new byte[maxData];
        // Cleared so that a cancel left over from an earlier request does not stop this one.
        mIsCanceled = false;

        InputStream stream = openHttpStream(url, proxyHost, proxyPort, readTimeout, connectTimeout);

        if (stream != null) {
            output = new ByteArrayOutputStream();
            try {
                // If cancel is called mid-copy, the loop exits early and the bytes read so far are
                // returned as the response.
                while (!isCanceled()) {
                    bufLen = stream.read(data);
                    if (bufLen < 0) {
                        break;
                    }
                    output.write(data, 0, bufLen);
                }
            } catch (IOException e) {
                ScalarLogger.d(TAG, "httpGet read exception occured! " + url);
                // The stream is closed and the connection dropped here, because the exception
                // skips the closing code after this catch.
                closeHttpStream(stream, output);
                throwApplicationException();
            }
            // The bytes are decoded with the platform default charset.
            response = new String(output.toByteArray());
            closeHttpStream(stream, output);
        }
        else {
            ScalarLogger.d(TAG, "http error occured! " + url);
            throwApplicationException();
        }

        // Keeps the return value non-null for callers.
        if (response == null) {
            response = "";
        }
        return response;
    }

    String httpPost(String url, String body, int timeout) {

        final int maxData = 1024 * 100; // read buffer size
        int bufLen;
        ByteArrayOutputStream output;
        String response = null;
        byte[] data = new byte[maxData];
        mIsCanceled = false;

        // The proxy host is null and the read timeout is the caller's; the connect timeout is
        // fixed at HTTP_CONNECT_TIMEOUT inside openHttpStreamPost.
        InputStream stream = openHttpStreamPost(url, null, 0, body, timeout);
        if (stream != null) {
            output = new ByteArrayOutputStream();
            try {
                while (!isCanceled()) {
                    bufLen = stream.read(data);
                    if (bufLen < 0) {
                        break;
                    }
                    output.write(data, 0, bufLen);
                }
            } catch (IOException e) {
                ScalarLogger.d(TAG, "httpPost read exception occured! " + url);
                closeHttpStream(stream, output);
                throwApplicationException();
            }
            response = new String(output.toByteArray());
            closeHttpStream(stream, output);
        }

        if (response == null) {
            response = "";
        }
        return response;
    }

    /**
     * Posts the body and returns the response stream, open, for a long polling request: each line
     * read from it is one notification. The read timeout is 0, so a read waits until the server
     * answers or the stream is closed.
     */
    InputStream httpPostForNotification(String url, String body) {
        // The caller owns the returned stream and must close it; the cancel flag cleared here is
        // never checked while that stream is read.
        mIsCanceled = false;
        return openHttpStreamPost(url, null, 0, body, 0);
    }

    /**
     * Stores the connection in mHttp for closeHttpStream to disconnect later; only status 200
     * yields a stream, and every other status, 201 included, goes to throwException.
     */
    private InputStream openHttpStream(String url, String proxyHost, int proxyPort, int readTimeout, int connectTimeout) {

        InputStream stream = null;
        // Handlers below run from narrowest to widest: a ConnectException is reported as a
        // timeout, a MalformedURLException as an application error, an SSLException as its own
        // kind and any other IOException as a network error. The subclasses must come before
        // IOException, since Java rejects a catch placed after one for its supertype.
        try {
            URL target = new URL(url);

            if (proxyHost != null) {
                final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                mHttp = (HttpURLConnection) target.openConnection(proxy);
            }
            else {
                mHttp = (HttpURLConnection) target.openConnection();
            }
            mHttp.setRequestMethod(GET);
            for (String key : mRequestHeaders.keySet()) {
                mHttp.setRequestProperty(key, mRequestHeaders.get(key));
            }
            mHttp.setConnectTimeout(connectTimeout);
            mHttp.setReadTimeout(readTimeout);
            mHttp.connect();
            int responseCode = mHttp.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                mHttpResponseHeaders = mHttp.getHeaderFields();
                stream = mHttp.getInputStream();
            }
            else {
                ScalarLogger.d(TAG, "httpGet Response Code is not HTTP_OK "
                        + responseCode + ": " + url);
                // HttpException must be unchecked, since no method here declares it, so it passes
                // through the IOException handlers below instead of becoming a network error.
                throwException(responseCode);
            }
        } catch (SocketTimeoutException e) {
            ScalarLogger.e(TAG, "openHttpStream SocketTimeoutException occured! " + url);
            throwSocketTimeoutException();
        } catch (ConnectException e) {
            // Connection failures are reported as socket timeouts.
            throwSocketTimeoutException();
        } catch (MalformedURLException e) {
            ScalarLogger.e(TAG, "openHttpStream MalformedURLException occured! " + url);
            throwApplicationException();
        } catch (SSLException e) {
            ScalarLogger.e(TAG, "openHttpStream SSLException occured! " + url);
            throwSSLException();
        } catch (IOException e) {
            ScalarLogger.e(TAG, "openHttpStream IOException occured! " + url);
            throwNetworkException();
        }
        return stream;
    }

    /**
     * Writes the body before reading the status; unlike the GET path, headers are applied before
     * the method is set and the connect timeout is always HTTP_CONNECT_TIMEOUT.
     */
    private InputStream openHttpStreamPost(String url, String proxyHost, int proxyPort, String body, int readTimeout)
    {
        InputStream stream = null;
        try {
            URL target = new URL(url);
            if (proxyHost != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                mHttp = (HttpURLConnection) target.openConnection(proxy);
            }
            else {
                mHttp = (HttpURLConnection) target.openConnection();
            }
            for (String key : mRequestHeaders.keySet()) {
                mHttp.setRequestProperty(key, mRequestHeaders.get(key));
            }
            mHttp.setRequestMethod(POST);
            mHttp.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            mHttp.setReadTimeout(readTimeout);
            mHttp.setDoInput(true);
            // Output must be enabled before getOutputStream, which also opens the connection, so
            // the later connect call finds it already open.
            mHttp.setDoOutput(true);
            OutputStream outputStream = mHttp.getOutputStream();
            OutputStreamWriter outputStreamWriter = null;
            try {
                // The body is encoded as UTF-8; a failure while writing it is reported as an
                // application error, not a network error.
                outputStreamWriter = new OutputStreamWriter(outputStream, UTF8);
                outputStreamWriter.write(body);
                outputStreamWriter.flush();
            } catch (UnsupportedEncodingException e) {
                throwApplicationException();
                } catch (IOException e) {
                    throwApplicationException();
                    } finally {
                        // Closing the writer also closes outputStream, so the second close acts on
                        // a stream already closed.
                        if (outputStreamWriter != null) {
                            outputStreamWriter.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
            mHttp.connect();
            int responseCode = mHttp.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mHttpResponseHeaders = mHttp.getHeaderFields();
                stream = mHttp.getInputStream();
            }
            else {
                ScalarLogger.d(TAG, "httpPost Response Code is not HTTP_OK "
                        + responseCode + ": " + url);
                throwException(responseCode);
            }
        } catch (SocketTimeoutException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost SocketTimeoutException occured! " + url);
            throwSocketTimeoutException();
        } catch (ConnectException e) {
            // Connection failures are reported as socket timeouts.
            throwSocketTimeoutException();
        } catch (MalformedURLException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost MalformedURLException occured! " + url);
            throwApplicationException();
        } catch (SSLException e) {
            ScalarLogger.e(TAG, "openHttpStream SSLException occured! " + url);
            throwSSLException();
        } catch (IOException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost IOException occured! " + url);
            throwNetworkException();
        }
        return stream;
    }

    /**
     * Close failures are only logged, so disconnect still runs; mHttp must hold the connection
     * opened by the current request.
     */
    private void closeHttpStream(InputStream stream, ByteArrayOutputStream output)
    {
        try {
            stream.close();
        } catch (IOException e) {
            ScalarLogger.i(TAG, "IOException while closing stream");
        }
        try {
            output.close();
        } catch (IOException e) {
            ScalarLogger.i(TAG, "IOException while closing stream");
        }
        mHttp.disconnect();
    }

    /**
     * Turns a status into an HttpException; 200 returns without throwing, though the open methods
     * never pass it. For example 503 becomes ServiceUnavailable, 408 becomes NetworkError like an
     * IOException, and an unlisted code such as 302 becomes Unknown.
     */
    private void throwException(int responseCode) {
        HttpException e = new HttpException();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                return;
            case HttpURLConnection.HTTP_CREATED:
                e.setResponse(HttpResponse.Created);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                e.setResponse(HttpResponse.BadRequest);
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                e.setResponse(HttpResponse.NotAcceptable);
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                e.setResponse(HttpResponse.NetworkError);
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                e.setResponse(HttpResponse.ServiceUnavailable);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                e.setResponse(HttpResponse.Unauthorized);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                e.setResponse(HttpResponse.Forbidden);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                e.setResponse(HttpResponse.NotFound);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                e.setResponse(HttpResponse.InternalServerError);
                break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                e.setResponse(HttpResponse.NotImplemented);
                break;
            default:
                e.setResponse(HttpResponse.Unknown);
        }
        throw e;
    }

    private void throwApplicationException() {

        HttpException e = new HttpException();
        e.setResponse(HttpResponse.ApplicationException);
        throw e;
    }

    private void throwSocketTimeoutException() {

        HttpException e = new HttpException();
        e.setResponse(HttpResponse.SocketTimeoutError);
        throw e;
    }

    private void throwNetworkException() {
        HttpException e = new HttpException();
        e.setResponse(HttpResponse.NetworkError);
        throw e;
    }

    private void throwSSLException() {
        HttpException e = new HttpException();
        e.setResponse(HttpResponse.SSLException);
        throw e;
    }

    private boolean isCanceled() {

        return mIsCanceled;
    }
}

/*
 * Opens HttpURLConnection requests with stored headers, an optional HTTP proxy and timeouts, and
 * leaves the connected request in mHttp for a subclass to read. Each of get, post, put and delete
 * reapplies the private-address proxy bypass and builds the connection in prepareHttpConnection.
 * It then sets the method, writes an optional UTF-8 body for post, put and delete, and connects.
 * I/O failures are rethrown as an HttpException tagged with an HttpResponse category, and the
 * static initializer turns on "Connection: close" and the proxy bypass when the class loads.
 */
package com.draratro.txp.http;

import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

public abstract class HttpClientBase {
    private static final String TAG = "HttpClientBase";

    /**
     * Wildcard host patterns for the private IPv4 ranges, with each 172.16 to 172.31 prefix in
     * class B listed separately; they are joined with "|" into the http.nonProxyHosts system
     * property.
     */
    private static final String PRIVATE_IP_CLASS_C = "192.168.*.*";
    private static final String PRIVATE_IP_CLASS_B = "172.16.*.*|172.17.*.*|172.18.*.*|172.19.*.*|172.20.*.*|172.21.*.*|172.22.*.*|172.23.*.*|" +
            "172.24.*.*|172.25.*.*|172.26.*.*|172.27.*.*|172.28.*.*|172.29.*.*|172.30.*.*|172.31.*.*";
    private static final String PRIVATE_IP_CLASS_A = "10.*.*.*";

    /**
     * Set true by the static initializer; while it is true, prepareHttpConnection adds
     * "Connection: close" to every request.
     */
    private static boolean sDisableConnectionReuse;
    /**
     * Connect timeout in milliseconds, used when a caller passes none.
     */
    static final int HTTP_CONNECT_TIMEOUT = 4000;

    static {
        disableConnectionReuse();
        applyNonProxyHosts();
    }

    /**
     * Connection of the most recent request. Each request replaces it, so an instance handles one
     * request at a time and the subclass reads the reply from here.
     */
    protected HttpURLConnection mHttp;
    /**
     * Headers applied to every later request on this instance until they are removed; adding a
     * repeated key replaces the earlier value.
     */
    private Map<String, String> mRequestHeaders = new HashMap<String, String>();

    public void addRequestField(final String key, final String value) {
        mRequestHeaders.put(key, value);
    }

    public void get(final String urlString, final String proxyAddress, final int proxyPort, final int readTimeout) throws HttpException {
        get(urlString, proxyAddress, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
    }

    public void addRequestField(final Map<String, String> requestHeaders) {
        mRequestHeaders.putAll(requestHeaders);
    }

    public void get(final String urlString, final String proxyAddress, final int proxyPort, final int readTimeout,
            final int connectionTimeout) throws HttpException {

        // Reapplied before each request so the bypass holds even if the property has changed since
        // class loading.
        applyNonProxyHosts();

        try {
            prepareHttpConnection(urlString, proxyAddress, proxyPort, readTimeout, connectionTimeout);
            mHttp.setRequestMethod("GET");
            mHttp.connect();
            return;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException extend IOException, so they must be
            // caught before it. Only get gives timeouts and SSL errors their own categories; post,
            // put and delete report both as NetworkError.
            HttpExceptionHelper.throwSocketTimeoutException();
        } catch (MalformedURLException e) {
            HttpExceptionHelper.throwApplicationException();
        } catch (SSLException e) {
            HttpExceptionHelper.throwSSLException();
        } catch (IOException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (NetworkOnMainThreadException e){
            // Android raises this unchecked exception when network I/O runs on the main thread,
            // and it propagates unchanged.
            throw e;
        }
    }

    // Private network addresses are reached directly, never through a proxy.
    private static void applyNonProxyHosts() {
        System.setProperty("http.nonProxyHosts", PRIVATE_IP_CLASS_A + "|" + PRIVATE_IP_CLASS_B + "|" + PRIVATE_IP_CLASS_C);
    }

    private static void disableConnectionReuse() {
        // We don't use Keep-Alive; requests are sent with "Connection: close".
        sDisableConnectionReuse = true;
    }

    private void prepareHttpConnection(final String urlString, final String proxyAddress, final int proxyPort,
            final int readTimeout, final int connectionTimeout) throws IOException {
        URL url = new URL(urlString);

        // A null proxyAddress connects directly. Otherwise a port outside 0 to 65535 makes
        // InetSocketAddress throw IllegalArgumentException, which none of the catch blocks handle.
        if (proxyAddress != null) {
            // port is in the range of 0 to 65535
            SocketAddress proxyAddr = new InetSocketAddress(proxyAddress, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
            // Passing a Proxy explicitly means the default ProxySelector, and with it
            // http.nonProxyHosts, is not consulted for this connection.
            mHttp = (HttpURLConnection) url.openConnection(proxy);
        } else {
            mHttp = (HttpURLConnection) url.openConnection();
        }

        // The stored headers are copied onto each new connection before the request method is
        // chosen.
        Iterator<String> ite = mRequestHeaders.keySet().iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            String value = mRequestHeaders.get(key);
            mHttp.setRequestProperty(key, value);
        }

        mHttp.setConnectTimeout(connectionTimeout);
        mHttp.setReadTimeout(readTimeout);

        if (sDisableConnectionReuse) {
            // Set after the stored headers, so it overrides any Connection value added through
            // addRequestField.
            mHttp.setRequestProperty("Connection", "close");
        }
    }

    private void writeOutputStream(final HttpURLConnection httpRequest, final String jsonData) throws IOException {

        // The length comes from the UTF-8 bytes, not the string, so "é" counts as two.
        // Fixed-length mode must be set before getOutputStream and sends that count as
        // Content-Length.
        byte[] jsonDataBytes = jsonData.getBytes("UTF-8");
        httpRequest.setFixedLengthStreamingMode(jsonDataBytes.length);

        BufferedOutputStream bos = null;
        try {
            // getOutputStream also opens the connection, so the later connect() in the verb
            // methods has nothing left to do.
            bos = new BufferedOutputStream(httpRequest.getOutputStream());
            bos.write(jsonDataBytes);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }

    }

    public void delete(final String urlString, final String proxyAddress, final int proxyPort, final String jsonData,
            final int readTimeout) throws HttpException {

        applyNonProxyHosts();

        try {
            prepareHttpConnection(urlString, proxyAddress, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
            mHttp.setRequestMethod("DELETE");

            // A null or empty jsonData sends no body and leaves doOutput unset.
            if (!TextUtils.isEmpty(jsonData)) {
                mHttp.setDoOutput(true);
                writeOutputStream(mHttp, jsonData);
            }

            mHttp.connect();
            return;
        } catch (SocketTimeoutException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (MalformedURLException e) {
            HttpExceptionHelper.throwApplicationException();
        } catch (IOException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (NetworkOnMainThreadException e){
            throw e;
        }
    }

    public Map<String, String> getRequestHeaders() {
        // Returns the live map, so changes made through it affect later requests.
        return mRequestHeaders;
    }

    public void post(final String urlString, final String proxyAddress, final int proxyPort, final String jsonData,
            final int readTimeout) throws HttpException {

        applyNonProxyHosts();

        try {
            prepareHttpConnection(urlString, proxyAddress, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
            mHttp.setRequestMethod("POST");

            if (!TextUtils.isEmpty(jsonData)) {
                mHttp.setDoOutput(true);
                writeOutputStream(mHttp, jsonData);
            }

            mHttp.connect();
            return;
        } catch (SocketTimeoutException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (MalformedURLException e) {
            HttpExceptionHelper.throwApplicationException();
        } catch (IOException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (NetworkOnMainThreadException e){
            throw e;
        }
    }

    public void put(final String urlString, final String proxyAddress, final int proxyPort, final String jsonData,
            final int readTimeout) throws HttpException {

        applyNonProxyHosts();

        try {
            prepareHttpConnection(urlString, proxyAddress, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
            mHttp.setRequestMethod("PUT");

            if (!TextUtils.isEmpty(jsonData)) {
                mHttp.setDoOutput(true);
                writeOutputStream(mHttp, jsonData);
            }

            mHttp.connect();
            return;
        } catch (SocketTimeoutException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (MalformedURLException e) {
            HttpExceptionHelper.throwApplicationException();
        } catch (IOException e) {
            HttpExceptionHelper.throwNetworkException();
        } catch (NetworkOnMainThreadException e){
            throw e;
        }
    }

    public void removeRequestField(final String key) {
        if (mRequestHeaders.containsKey(key)) {
            mRequestHeaders.remove(key);
        }
    }

}

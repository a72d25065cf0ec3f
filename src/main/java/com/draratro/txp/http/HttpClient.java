/*
 * Runs an HTTP GET or POST through HttpClientBase and returns the reply as a String or byte array.
 * Each public request method clears the cancel flag, lets the base class open mHttp, and hands it
 * to getResponseAsString or getResponseAsBinary. Those call obtainResponseStream, which throws an
 * HttpException for any status but 200 and otherwise records the headers. They then read the body
 * in chunks and close the stream and connection afterwards, while cancel() may stop that read
 * early from another thread.
 */
package com.draratro.txp.http;

import com.draratro.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClient extends HttpClientBase {
    private static final String TAG = "HttpClient";
    /**
     * Size of one read chunk: 100 * 1024 = 102400 bytes, so larger bodies take several reads.
     */
    private static final int BUFFER_READ_SIZE = 100 * 1024;

    /**
     * Volatile so that a cancel() made on another thread is seen by the read loop; each request
     * method resets it to false, so a cancel made before a request starts has no effect on it.
     */
    private volatile boolean mIsCanceled;
    /**
     * Replaced by the headers of the last reply with status 200; error replies leave the earlier
     * headers in place.
     */
    private Map<String, List<String>> mHttpResponseHeaders = new HashMap<String, List<String>>();

    /**
     * Get HTTP Request through HttpURLConnection
     *
     * @param urlString
     * @param readTimeout
     * @return response string.
     * @throws HttpException
     */
    public String httpGet(final String urlString, final int readTimeout, final int connectionTimeout)
            throws HttpException {
        return httpGet(urlString, null, 0, readTimeout, connectionTimeout);
    }

    public String httpPost(final String urlString, final String jsonData, final int readTimeout) throws HttpException {
        return httpPost(urlString, null, 0, jsonData, readTimeout);
    }

    public String httpGet(final String urlString, final int readTimeout) throws HttpException {
        return httpGet(urlString, null, 0, readTimeout, HTTP_CONNECT_TIMEOUT);
    }

    public String httpGet(final String url, final String proxyAddress, final int proxyPort, final int readTimeout) throws HttpException {
        return httpGet(url, proxyAddress, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
    }

    public String httpPost(final String urlString, final String proxyAddress, final int proxyPort,
            final String jsonData, final int readTimeout) throws HttpException {

        mIsCanceled = false;

        post(urlString, proxyAddress, proxyPort, jsonData, readTimeout);

        return getResponseAsString(mHttp);
    }

    private String httpGet(final String urlString, final String proxyAddress, final int proxyPort,
            final int readTimeout, final int connectionTimeout) throws HttpException {

        mIsCanceled = false;

        get(urlString, proxyAddress, proxyPort, readTimeout, connectionTimeout);

        return getResponseAsString(mHttp);
    }

    private String convertToString(final InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        byte[] textBytes = getOutputBinary(in);
        if (textBytes == null || textBytes.length == 0) {
            return "";
        }
        // Decoded with the platform default charset, since no charset is passed.
        return new String(textBytes);
    }

    /**
     * Disconnect HTTP
     *
     * @param httpInputStream
     */
    private void disconnect(final InputStream httpInputStream) {
        // An IOException from close is ignored so that mHttp.disconnect() still runs.
        try {
            httpInputStream.close();
        } catch (IOException e) {
            // do nothing.
        }
        mHttp.disconnect();
    }

    /**
     * Get byte data.
     *
     * @param in InputStream
     * @throws IOException
     */
    private byte[] getOutputBinary(final InputStream in) throws IOException {

        if (in == null) {
            return new byte[0];
        }

        byte[] httpBuffer = new byte[BUFFER_READ_SIZE];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Reads until end of stream or until cancel() is called.
            while (!isCanceled()) {
                int readCount = in.read(httpBuffer);

                // A count of -1 marks the end of the stream. A cancel between reads instead leaves
                // the loop with the bytes gathered so far, so the caller gets a partial body with
                // no error.
                if (readCount < 0) {
                    break;
                }
                baos.write(httpBuffer, 0, readCount);
            }
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                // do nothing.
            }
        }
    }

    /**
     * Get response as byte[] data.
     *
     * @param http
     * @return response
     * @throws HttpException
     */
    private byte[] getResponseAsBinary(final HttpURLConnection http) throws HttpException {
        InputStream in = obtainResponseStream(http);

        byte[] body = new byte[0];
        try {
            body = getOutputBinary(in);
        } catch (IOException e) {
            // Read failures, including a read timeout surfacing as an IOException from in.read,
            // are reported as ApplicationException rather than NetworkError.
            HttpExceptionHelper.throwApplicationException();
        } finally {
            disconnect(in);
        }
        return body;
}

    /**
     * Get response string.
     *
     * @param http
     * @return response string.
     * @throws HttpException
     */
    private String getResponseAsString(final HttpURLConnection http) throws HttpException {
        InputStream in = obtainResponseStream(http);
        String body = "";
        try {
            body = convertToString(in);
        } catch (IOException e) {
            HttpExceptionHelper.throwApplicationException();
        } finally {
            disconnect(in);
        }
        return body;
    }

    /**
     * Get input stream.
     *
     * @param http
     * @return response InputStream
     * @throws HttpException
     */
    private InputStream obtainResponseStream(final HttpURLConnection http) throws HttpException {

        InputStream in = null;
        try {
            // getResponseCode sends the request if needed and waits for the status line; a connect
            // or read failure here becomes NetworkError.
            int responseCode = http.getResponseCode();
            // Only 200 counts as success: for example, a 201 reply to a post becomes an
            // HttpException whose response is Created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                try {
                    // throwException always throws for a non-200 code, and the finally disconnects
                    // only after it has read the error body.
                    throwException(responseCode);
                } finally {
                    http.disconnect();
                }
                return null;
            }
            mHttpResponseHeaders = http.getHeaderFields();

            in = http.getInputStream();
        } catch (IOException e) {
            http.disconnect();
            HttpExceptionHelper.throwNetworkException();
        }
        return in;
    }

    /**
     * Throw HttpException.
     *
     * @param responseCode HTTP status code.
     * @throws HttpException
     */
    private void throwException(final int responseCode) throws HttpException {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return;
        }

        // getErrorStream can be null when the server sent no body, in which case convertToString
        // gives an empty message.
        InputStream in = mHttp.getErrorStream();
        HttpException httpException;
        try {
            String body = convertToString(in);

            httpException = new HttpException(body);
        } catch (IOException e) {
            httpException = new HttpException();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // The status code is mapped to an HttpResponse value so callers can branch on it; unmapped
        // codes become Unknown.
        httpException.setResponse(HttpExceptionHelper.convertHttpResponse(responseCode));
        throw httpException;
    }

    /**
     * Cancel
     *
     * @return true
     */
    public boolean cancel() {
        // Only sets the flag; a read already blocked in in.read() goes on until data arrives or
        // the read timeout expires.
        mIsCanceled = true;
        return true;
    }

    public List<String> getResponseHeader(final String key) {
        // The key passes through Strings.toLowerCaseEngCheck before the lookup in the last
        // successful reply's headers; an absent header gives null.
        return mHttpResponseHeaders.get(Strings.toLowerCaseEngCheck(key));
    }

    public byte[] httpGetBinary(final String urlString, final int readTimeout) throws HttpException {

        mIsCanceled = false;

        get(urlString, null, 0, readTimeout, HTTP_CONNECT_TIMEOUT);

        return getResponseAsBinary(mHttp);
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }



}

/*
 * Implements the client library's HTTP interface on top of HttpClientBase. When mock responses are
 * enabled, each verb first tries a bundled asset and falls back to a real request if the asset
 * cannot be opened. A real request adds the params as request headers, sends through the base
 * class with the shared timeoutMillis, and then turns the connection in mHttp into a
 * DradaTecHttpResponse. HttpException and IOException are rethrown as
 * DradaTecHttpClientInternalException carrying an HttpResponse. Static helpers classify error
 * statuses and copy or re-encode streams.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.csx.meta.entity.DradaTecError;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.csx.metafrontclient.DradaTecClientHttpException;
import com.draratro.csx.metafrontclient.DradaTecErrorCode;
import com.draratro.csx.metafrontclient.DradaTecHttpClient;
import com.draratro.csx.metafrontclient.DradaTecHttpResponse;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.tvsideview.common.util.StreamUtils;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.http.HttpClientBase;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP transport for the dradatec client. Any status code is returned as a response; only
 * transport failures throw.
 */
public class DradaTecHttpClient2 extends HttpClientBase implements DradaTecHttpClient {

    public static final String TAG = "e";

    /**
     * Sixty seconds, used until setTimeoutMillis changes it.
     */
    public static final int DEFAULT_TIMEOUT_MILLIS = 60 * 1000;

    @Override
    public DradaTecHttpResponse get(String path, Map<String, String> params) {
        if (CsxConfig.isEnableMockResponse()) {
            try {
                InputStream stream = MockAssetLoader.openMockAsset("GET", path);
                // Mock GETs stamp the current time as the Date value; the POST, PUT and DELETE
                // mocks leave it unset.
                DradaTecHttpResponse response = new DradaTecHttpResponse(HttpURLConnection.HTTP_OK, stream);
                response.setHeaderFieldDate(System.currentTimeMillis());
                return response;
            } catch (IOException ignored) {
            }
        }
        try {
            addHeaders(params);
            // toDradaTecResponse reads the mHttp connection field, so it has to run right after
            // this base-class call.
            super.get(path, null, 0, timeoutMillis);
            return toDradaTecResponse();
        } catch (HttpException e) {
            // Carries the HttpException's own response so that DradaTecException takes its error
            // code from it.
            throw new DradaTecHttpClientInternalException(e);
        }
    }

    @Override
    public DradaTecHttpResponse post(String path, Map<String, String> params, String body) {
        if (CsxConfig.isEnableMockResponse()) {
            try {
                InputStream stream = MockAssetLoader.openMockAsset("POST", path);
                return new DradaTecHttpResponse(HttpURLConnection.HTTP_OK, stream);
            } catch (IOException ignored) {
            }
        }
        try {
            addHeaders(params);
            super.post(path, null, 0, body, timeoutMillis);
            return toDradaTecResponse();
        } catch (HttpException e) {
            throw new DradaTecHttpClientInternalException(e);
        }
    }

    @Override
    public DradaTecHttpResponse put(String path, Map<String, String> params, String body) {
        if (CsxConfig.isEnableMockResponse()) {
            try {
                InputStream stream = MockAssetLoader.openMockAsset("PUT", path);
                return new DradaTecHttpResponse(HttpURLConnection.HTTP_OK, stream);
            } catch (IOException ignored) {
            }
        }
        try {
            addHeaders(params);
            super.put(path, null, 0, body, timeoutMillis);
            return toDradaTecResponse();
        } catch (HttpException e) {
            throw new DradaTecHttpClientInternalException(e);
        }
    }

    @Override
    public DradaTecHttpResponse delete(String path, Map<String, String> params, String body)
            throws DradaTecClientException, DradaTecClientHttpException {
        if (CsxConfig.isEnableMockResponse()) {
            try {
                InputStream stream = MockAssetLoader.openMockAsset("DELETE", path);
                return new DradaTecHttpResponse(HttpURLConnection.HTTP_OK, stream);
            } catch (IOException ignored) {
            }
        }
        try {
            addHeaders(params);
            super.delete(path, null, 0, body, timeoutMillis);
            return toDradaTecResponse();
        } catch (HttpException e) {
            throw new DradaTecHttpClientInternalException(e);
        }
    }

    /**
     * Negative values throw. Every verb reads the field per request, so a new value applies to all
     * later calls on this client.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("timeoutMillis < 0");
        }
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * params must be non-null, because isEmpty is called on it directly; an empty map adds no
     * headers.
     */
    public final void addHeaders(Map<String, String> params) {
        if (!params.isEmpty()) {
            // add params as headers
            super.addRequestField(params);
        }
    }

    public final DradaTecHttpResponse toDradaTecResponse() throws HttpException {
        int responseCode;
        try {
            responseCode = mHttp.getResponseCode();
            // Only status 200 gets the body stream and the Date header (-1 when absent); any other
            // code, including other 2xx, gets the error stream, which HttpURLConnection may return
            // as null.
            if (responseCode == 200) {
                URL url = mHttp.getURL();
                if (url != null) {
                    String path = url.getPath();
                }
                DradaTecHttpResponse ret = new DradaTecHttpResponse(responseCode, mHttp.getInputStream());
                ret.setHeaderFieldDate(mHttp.getHeaderFieldDate(HEADER_DATE, -1L));
                return ret;
            } else {
                InputStream error = mHttp.getErrorStream();
                return new DradaTecHttpResponse(responseCode, error);
            }
        } catch (IOException e) {
            final String message = e.getMessage();
            throw new DradaTecHttpClientInternalException(e, HttpResponse.NetworkError);
        }
    }

    /**
     * Statuses 400 and 405 are non-fatal. A 404 is also non-fatal unless its path matches one of
     * two excluded patterns or its body decodes to the record-not-found error. Any other code is
     * fatal. Example: a 404 on /v2/rest/tv/airing/7/detail.json returns false. A 404 elsewhere
     * whose body has error_code MERR_004007 also returns false. Any other 404 returns true. The
     * 404 branch consumes inputStream through JSON.decode.
     */
    public static boolean isNonFatalError(int responseCode, InputStream inputStream, URL url) {
        switch (responseCode) {
            case 400:
                // 不正なリクエスト
                return true;
            case 405:
                // 未サポート
                return true;
            default:
                break;
        }
        // 404
        if (responseCode == 404) {
            // /tv/country/{countrycode}/zipcode/{zipcode}/provider.json は除外
            final String URL_TV_ZIPCODE = "/v2/rest/tv/country/\\w+/zipcode/.+/provider\\.json";
            if (pathMatches(url, URL_TV_ZIPCODE)) {
                return false;
            }
            // /tv/airing/{spot}/detail.json は除外
            final String URL_TV_EVENT_DETAIL = "/v2/rest/tv/airing/.+/detail\\.json";
            if (pathMatches(url, URL_TV_EVENT_DETAIL)) {
                return false;
            }

            // Reached only for 404s on paths outside the two excluded patterns; a body that does
            // not decode, or decodes without error_code, leaves the result true.
            DradaTecError error = JSON.decode(inputStream, DradaTecError.class);
            if (error != null && error.error_code != null) {
                if (isRecordNotFound(error)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * find() searches anywhere in the path, so a prefix before /v2/rest still matches. The pattern
     * is compiled again on each call.
     */
    public static boolean pathMatches(URL url, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url.getPath());
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Relies on error_code being non-null, which isNonFatalError checks before calling.
     */
    public static boolean isRecordNotFound(DradaTecError error) {
        String errorCode = error.error_code;
        if (error.error_code.equals(DradaTecErrorCode.MERR_004007.getErrorCode())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole stream into a String, re-encodes it as UTF-8 bytes and serves them from
     * memory. The source stream is closed in every case, and an IOException becomes an
     * AssertionError.
     */
    public static InputStream readAsUtf8Stream(InputStream stream, String presupposedEncoding) {
        try {
            String str = StreamUtils.readStreamToString(stream);
            byte[] bytes = str.getBytes("utf-8");
            return new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            throw new AssertionError(e.getMessage());
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * Buffers the whole stream in memory in 1 KiB reads and returns two independent streams, each
     * over its own copy of the bytes. Returns null on IOException and does not close the source.
     */
    public static InputStream[] duplicateStream(InputStream stream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // We will read in 1K chunks
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = stream.read(buf)) > -1) {
                baos.write(buf, 0, bytesRead);
            }
            baos.flush();
            return new InputStream[] {
                    new ByteArrayInputStream(baos.toByteArray()), new ByteArrayInputStream(baos.toByteArray()) };
        } catch (IOException e) {
            final String toString = e.toString();
            return null;
        }
    }

    public static final String HEADER_DATE = "Date";

    /**
     * Public and mutable; read by every verb at request time.
     */
    public int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
}

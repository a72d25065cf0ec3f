/*
 * Performs a GET on a complete URL with the API key header attached and decodes a 200 response
 * body into a ResultArray. Any other status, a null body, or an HTTP or I/O failure leaves the
 * result null, so every caller must handle null.
 */
package app.metaapi;

import app.http.HttpRequestWriter;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.txp.http.HttpClientBase;
import com.draratro.txp.http.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class JsonFetcher extends HttpClientBase {
    public static final String TAG = "f";
    public static final String BASE_URL = "https://"
            + ApiHost.HOST + "/api/v1/";
    public static final String API_KEY_HEADER = "X-API-Key";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final int TIMEOUT_MS = 60000;

    public ResultArray fetch(String x) {
        // Each fetch call registers the key header on this instance before the request is made.
        addRequestField(API_KEY_HEADER, API_KEY);
        ResultArray r = null;
        try {
            get(x, null, 0, TIMEOUT_MS);
            HttpRequestWriter.writeHeaders(mHttp, getRequestHeaders());
            // Only HTTP 200 is decoded; other success codes such as 204 also end in a null result.
            if (mHttp.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = mHttp.getInputStream();
                if (is != null) {
                    try {
                        r = JSON.decode(is, ResultArray.class);
                    } finally {
                        // Closing in finally releases the stream even when decoding throws.
                        is.close();
                    }
                }
            }
        } catch (HttpException e) {
        } catch (IOException e) {
        }
        return r;
    }
}

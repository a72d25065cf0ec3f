/*
 * Downloads an image with an HTTP GET, building a new AndroidHttpClient for each call, and decodes
 * the body into a Bitmap using the request's BitmapFactory options. A non-200 status, a
 * cancellation or any caught exception yields null. The headers of a successful response are kept
 * in a map exposed through responseHeaders(). The finally block closes the client on every return
 * path.
 */
package com.draratro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import com.draratro.log.SLog;
import com.draratro.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientStrategy extends UriImageRequestStrategy {
    private final static String TAG = HttpClientStrategy.class.getSimpleName();
    private final WeakReference<Context> mContext;
    /**
     * Filled during execute() and never cleared, so headers from an earlier call stay unless a
     * later response sends the same header name.
     */
    private final HashMap<String, String> mHeaders = new HashMap<String, String>();

    public HttpClientStrategy(UriImageRequest request, Context context) {
        super(request);

        // Held weakly. With the one-argument constructor it holds null, and null is then what goes
        // to AndroidHttpClient.newInstance.
        mContext = new WeakReference<Context>(context);
    }

    public HttpClientStrategy(UriImageRequest request) {
        this(request, null);
    }

    @Override
    HashMap<String, String> responseHeaders() {
        return mHeaders;
    }

    @SuppressWarnings("resource")
    @Override
    public Bitmap execute() {

        Bitmap bmp = null;
        HttpClient client = AndroidHttpClient.newInstance("Android", mContext.get());
        HttpGet httpGet = new HttpGet(uri());

        // These params are set on the request itself: 10 seconds to connect, and 30 seconds
        // without data on the socket before a read fails.
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);

        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        httpGet.setParams(httpParams);

        InputStream is = null;
        int statusCode = HttpStatus.SC_OK;
        try {
            HttpResponse response = client.execute(httpGet);
            UriImageRequest imageRequest = request();

            // Cancellation is checked once the response arrives and again before the body is read,
            // so a cancelled request never reads the entity.
            if (isCancelled()) return null;

            if ((statusCode = response.getStatusLine().getStatusCode()) != HttpStatus.SC_OK) {

                Logger.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + uri());

                return null;
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {

                    if (httpGet.isAborted()) return null;
                    if (isCancelled()) return null;

                    // The whole body is buffered so that the decode can be retried from the same
                    // bytes after an OutOfMemoryError.
                    byte[] bytes = EntityUtils.toByteArray(entity);

                    try {

                        // capture the response headers for later use.
                        for (Header header : response.getAllHeaders()) {

                            mHeaders.put(header.getName(), header.getValue());
                        }

                        is = new ByteArrayInputStream(bytes);
                        bmp = BitmapFactory.decodeStream(is, null, imageRequest.options());
                    } catch (OutOfMemoryError e) {
                        if (SLog.DEBUG) {
                            SLog.w(TAG, "OOM!, trying to gc...");
                            SLog.w(TAG, e.getMessage());
                            e.printStackTrace();
                        }

                        System.gc();

                        // A second OutOfMemoryError is not caught here and leaves execute() only
                        // after the entity is consumed and the client is closed.
                        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, imageRequest.options());
                    }
                } finally {
                    // Releases the entity's stream even when a cancel check returns early from
                    // inside the try.
                    entity.consumeContent();
                }
            }

        } catch (IOException e) {
            if (SLog.DEBUG) e.printStackTrace();
            // Aborting releases the connection of the failed request, and bmp is reset so that no
            // partial result is returned.
            httpGet.abort();
            bmp = null;
        } catch (IllegalStateException e) {
            if (SLog.DEBUG) e.printStackTrace();

            httpGet.abort();
            bmp = null;
        } catch (Exception e) {
            if (SLog.DEBUG) e.printStackTrace();

            httpGet.abort();
            bmp = null;
        } finally {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient)client).close();
            }
        }

        return bmp;
    }
}

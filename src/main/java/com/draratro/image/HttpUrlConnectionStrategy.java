/*
 * Downloads an image with HttpURLConnection and decodes it directly from the response stream using
 * the request's BitmapFactory options. A malformed URI or an I/O error yields null. The finally
 * block closes the stream and the connection on every path. When decoding runs out of memory, the
 * code runs the garbage collector, opens a new connection to the same URL and decodes once more.
 */
package com.draratro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.draratro.log.SLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

public class HttpUrlConnectionStrategy extends UriImageRequestStrategy  {
    public static final String TAG = HttpUrlConnectionStrategy.class.getSimpleName();
    public static final String CACHE_SUBDIRECTORY = "images";
    /**
     * Held weakly, and execute() does not read it.
     */
    private final WeakReference<Context> mContext;

    public HttpUrlConnectionStrategy(UriImageRequest request, Context c) {
        super(request);

        mContext = new WeakReference<Context>(c);
    }

    @Override
    public Bitmap execute() {
        Bitmap bmp = null;
        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            URL url = new URL(uri());

            connection = (HttpURLConnection)url.openConnection();

            // Asks for an uncompressed body so the decoder reads raw image bytes. It also lets an
            // installed HTTP cache serve a response up to 7200 seconds past its freshness.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Cache-Control", "max-stale=7200");

            in = connection.getInputStream();

            try {
                // Decoded as the body arrives, through a buffered wrapper, so no copy of the bytes
                // is kept for a second attempt.
                bmp = BitmapFactory.decodeStream(new BufferedInputStream(in), null, request().options());
            } catch (OutOfMemoryError e) {
                if (SLog.DEBUG) {
                    SLog.w(TAG, "OOM!, trying to gc...");
                    SLog.w(TAG, e.getMessage());
                    e.printStackTrace();
                }

                System.gc();

                // The first decode consumed part of the body, so the retry reads a fresh stream.
                try {
                    // A failure to close is ignored because the old stream is discarded anyway.
                    in.close();
                } catch (IOException closeError) {
                }
                connection.disconnect();
                // The retry repeats the same request headers, so it behaves like the first
                // attempt, cache use included.
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("Cache-Control", "max-stale=7200");
                in = connection.getInputStream();

                // If this decode also runs out of memory, the error is not caught and propagates
                // after the finally block closes the stream and connection.
                bmp = BitmapFactory.decodeStream(new BufferedInputStream(in), null, request().options());
            }

        } catch(MalformedURLException e) {
            // Both caught failures leave bmp null. Other runtime exceptions are not caught and
            // propagate.
            bmp = null;
        } catch(IOException e) {
            bmp = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // Runs even when no stream was opened, which releases the connection created by
            // openConnection().
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bmp;
    }

    private InputStream getCachedStream() {
        InputStream inputStream = null;
        try {
            Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");
            Object cacheObject = httpResponseCacheClass.getMethod("getInstalled").invoke(null);
            if (cacheObject != null) {
                Log.w("", "found cache");
                Object responseObject = httpResponseCacheClass.getMethod("get", URI.class, String.class, Map.class)
                        .invoke(cacheObject, new URI(uri()), "GET", null);
                CacheResponse response = (CacheResponse)responseObject;
                if (response != null) {
                    Log.w("", "found cached response!");
                    inputStream = response.getBody();
                } else {
                    Log.w("", "cache response is null");
                }
            } else {
                Log.w("", "cache is null");
            }
        } catch (Exception e) {
            if (SLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    private void enableHttpResponseCache() {
        try {
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            File httpCacheDir = new File(
                    "/mnt/sdcard/Android/data/com.draratro.espresso.flow/cache");

            if (httpCacheDir != null) {
                Log.w("", "installing cache...");

                File cacheDir = new File(httpCacheDir, "http");
                Class
                        .forName("android.net.http.HttpResponseCache")
                        .getMethod("install", File.class, long.class)
                        .invoke(null, cacheDir, httpCacheSize);

                Log.w("", "installed cache directory");
            }
        } catch (Exception httpResponseCacheNotAvailable) {
            httpResponseCacheNotAvailable.printStackTrace();
            // Not available, nothing to do
        }
    }
}

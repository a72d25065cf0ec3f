package com.draratro.tvsideview.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the text at one URL with an HTTP GET (the configuration files of the watch-now
 * sources). download() gives the body as UTF-8, or null when the request fails or the answer is
 * not 200.
 */
public class HttpTextDownloader {

    private static final String TAG = HttpTextDownloader.class.getSimpleName();

    private static final int TIMEOUT_MS = 30000;

    private final Context mContext;
    private final String mUrl;

    public HttpTextDownloader(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public String download() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DevLog.w(TAG, "HTTP " + connection.getResponseCode() + " " + mUrl);
                return null;
            }
            in = connection.getInputStream();
            return StreamUtils.readStreamToString(in);
        } catch (IOException e) {
            DevLog.stackTrace(e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.disconnectQuietly(connection);
        }
    }
}

/*
 * Requests one tracking URL on a background thread and reports any failure through the shared
 * EventEmitter as an "error" event. doInBackground opens a connection for the first parameter and
 * reads the status; a non-200 status emits the response message, URL and code. Malformed URLs and
 * request exceptions go to handleException, which logs and emits the exception instead. The task
 * returns no result, and the finally block disconnects any connection that was opened.
 */
package com.brightcove.vmap;

import android.os.AsyncTask;
import android.util.Log;

import com.brightcove.player.event.EventEmitter;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * This class will request the url and tell us about any errors that
 * might have occurred during the request.
 */
public class TrackerTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = TrackerTask.class.getSimpleName();

    /**
     * Property keys for the HTTP-status form of the "error" event; the exception form uses
     * "errorMessage" and "error" instead.
     */
    public static final String MESSAGE = "message";
    public static final String URL = "url";
    public static final String STATUS_CODE = "statusCode";

    private EventEmitter eventEmitter;

    public TrackerTask(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            if (url != null) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();

                    // Reading the code sends the request, so it can throw. Only 200 passes: a 204
                    // or 304 is also reported as an error.
                    int statusCode = connection.getResponseCode();
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        Map<String, Object> properties = new HashMap<>();
                        properties.put(MESSAGE, connection.getResponseMessage());
                        properties.put(URL, url);
                        properties.put(STATUS_CODE, statusCode);
                        eventEmitter.emit("error", properties);
                    }
                } catch (Exception e) {
                    handleException(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } catch (MalformedURLException e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Both request exceptions and malformed URLs end here.
     */
    private void handleException(Exception e) {
        Log.e(TAG, "Tracking URL request failed.", e);
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", e.getMessage());
        properties.put("error", e);
        eventEmitter.emit("error", properties);
    }
}

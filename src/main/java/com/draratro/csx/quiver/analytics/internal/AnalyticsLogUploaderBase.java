/*
 * The OkHttp client and User-Agent are built once per uploader from the helper. upload turns a
 * batch into a JSON array body and hands it to send, which a subclass may override to retry; post
 * calls authorize on each request to add headers. The latest Call is kept under a lock so
 * cancelUpload from another thread can abort it. A status outside 2xx, or an I/O failure, becomes
 * an AnalyticsExecutionException.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.internal.content.AnalyticsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared part of the log uploaders: posts a payload of logs as one JSON array to the dispatch
 * endpoint; the versions differ in how the request is authorised.
 */
abstract class AnalyticsLogUploaderBase implements AnalyticsLogUploader {
    private static final String TAG = AnalyticsLogUploaderBase.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected final AnalyticsConfig mConfig;
    private final OkHttpClient mHttpClient;
    private final String mUserAgent;
    /**
     * Guards mCall: the uploading thread writes it in post and cancelUpload reads it from another
     * thread.
     */
    private final Object mCallGuard = new Object();
    @Nullable
    private Call mCall;

    AnalyticsLogUploaderBase(@NonNull AnalyticsConfig config, @NonNull ConnectionPool connectionPool, @NonNull AnalyticsHttpHelper httpHelper) {
        mConfig = config;
        mHttpClient = httpHelper.httpClient(config, connectionPool);
        mUserAgent = httpHelper.userAgent(config);
    }

    /**
     * Each log message is sent as a JSON object when it is one, else as a string.
     */
    @NonNull
    static String payload(@NonNull List<AnalyticsLog> analyticsLogs) {
        // For messages {"a":1} and hello the body is [{"a":1},"hello"]. A message that is not a
        // JSON object text, even a JSON array such as [1], is kept as the string "[1]". An empty
        // list gives [].
        JSONArray array = new JSONArray();
        for (AnalyticsLog log : analyticsLogs) {
            try {
                array.put(new JSONObject(log.getMessage()));
            } catch (JSONException e) {
                array.put(log.getMessage());
            }
        }
        return array.toString();
    }

    /**
     * Adds the authorisation headers of this uploader version.
     */
    protected abstract void authorize(@NonNull Request.Builder builder, boolean renew);

    @NonNull
    protected Response post(@NonNull String body, boolean renewAuthorization) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(mConfig.getDispatchEndpoint())
                .header("User-Agent", mUserAgent)
                .post(RequestBody.create(JSON, body));
        // authorize runs after the base headers are set and receives the renew flag for versions
        // that refresh credentials.
        authorize(builder, renewAuthorization);
        Call call;
        synchronized (mCallGuard) {
            // The call is recorded before it executes so a cancel during execute can reach it. The
            // lock is released before execute so cancelUpload never waits on the network.
            call = mCall = mHttpClient.newCall(builder.build());
        }
        // Blocks until the response arrives; a cancelled call surfaces here as an IOException.
        return call.execute();
    }

    @Override
    public void upload(@NonNull List<AnalyticsLog> analyticsLogs) {
        String body = payload(analyticsLogs);
        // try-with-resources closes the response on every path, including both throws below.
        try (Response response = send(body)) {
            if (!response.isSuccessful()) {
                AnalyticsLogger.getInstance().w(TAG, "Upload rejected with HTTP %d.", response.code());
                // A failing status such as 500 becomes an exception, so the dispatcher task does
                // not remove the batch.
                throw new AnalyticsExecutionException("Upload failed with HTTP status " + response.code());
            }
            AnalyticsLogger.getInstance().d(TAG, "Uploaded %d logs.", analyticsLogs.size());
        } catch (IOException e) {
            AnalyticsLogger.getInstance().w(TAG, "Upload failed: %s", e.toString());
            // The IOException is kept as the cause so the network error stays visible to the
            // callback.
            throw new AnalyticsExecutionException("Upload failed. Check getCause() for details.", e);
        }
    }

    @NonNull
    protected Response send(@NonNull String body) throws IOException {
        return post(body, false);
    }

    @Override
    public boolean cancelUpload() {
        // Returns true in every case, even when no call has been made yet.
        synchronized (mCallGuard) {
            if (mCall != null) {
                mCall.cancel();
            }
        }
        return true;
    }
}

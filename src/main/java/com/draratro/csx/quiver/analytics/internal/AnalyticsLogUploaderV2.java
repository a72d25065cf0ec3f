/*
 * For each post, a token is fetched from the config's dispatch authenticator, blocking on its
 * future. send posts once; on a 401 it closes that response and posts again with a freshly
 * requested token. At most two posts are made per upload, and a second 401 reaches upload as a
 * failed status. A missing authenticator, a failed or interrupted token request, or a context
 * invalidated between the two posts ends the upload with an exception.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

import okhttp3.ConnectionPool;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploader of dispatcher version 2: the request carries an Authorization token from the dispatch
 * authenticator; on HTTP 401 a new token is asked for and the upload is tried once more.
 */
public class AnalyticsLogUploaderV2 extends AnalyticsLogUploaderBase {
    private static final String TAG = AnalyticsLogUploaderV2.class.getSimpleName();

    private final AnalyticsContext mAnalyticsContext;

    public AnalyticsLogUploaderV2(@NonNull AnalyticsContext analyticsContext, @NonNull AnalyticsConfig config,
                                  @NonNull ConnectionPool connectionPool, @NonNull AnalyticsHttpHelper httpHelper) {
        super(config, connectionPool, httpHelper);
        mAnalyticsContext = analyticsContext;
    }

    @Override
    protected void authorize(@NonNull Request.Builder builder, boolean renew) {
        HttpAuthenticator authenticator = mConfig.getDispatchAuthenticator();
        if (authenticator == null) {
            // Unchecked and not an IOException, so upload's catch passes it by and it reaches the
            // dispatcher task's AnalyticsException handler.
            throw new AnalyticsExecutionException("No dispatch authenticator set.");
        }
        try {
            String token = renew ? authenticator.getNewAuthorization().get() : authenticator.getAuthorization().get();
            // A null token leaves the request without an Authorization header instead of failing.
            if (token != null) {
                builder.header("Authorization", token);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the dispatcher thread still sees the interruption.
            Thread.currentThread().interrupt();
            throw new AnalyticsExecutionException("Interrupted while getting authorization.", e);
        } catch (ExecutionException e) {
            // Unwraps the cause so the reported exception carries the authenticator's own error.
            throw new AnalyticsExecutionException("Failed to get authorization.", e.getCause());
        }
    }

    @NonNull
    @Override
    protected Response send(@NonNull String body) throws IOException {
        Response response = post(body, false);
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The 401 response is closed before the retry so its body is not left open.
            response.close();
            // A terminated context asks for no new token and ends the upload here.
            if (mAnalyticsContext.isInvalidated()) {
                throw new AnalyticsIllegalStateException("Analytics terminated during upload.");
            }
            AnalyticsLogger.getInstance().d(TAG, "Authorization refused; retrying with a new one.");
            response = post(body, true);
        }
        return response;
    }
}

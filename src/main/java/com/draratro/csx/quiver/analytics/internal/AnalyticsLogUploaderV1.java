/*
 * Adds the X-CSX-APIKEY header only when the config holds a key; without one the request goes out
 * unauthorised. The renew flag has no effect here, so a 401 is not retried.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;

import okhttp3.ConnectionPool;
import okhttp3.Request;

/**
 * Uploader of dispatcher version 1: the request carries the configured API key.
 */
public class AnalyticsLogUploaderV1 extends AnalyticsLogUploaderBase {

    public AnalyticsLogUploaderV1(@NonNull AnalyticsConfig config, @NonNull ConnectionPool connectionPool, @NonNull AnalyticsHttpHelper httpHelper) {
        super(config, connectionPool, httpHelper);
    }

    @Override
    protected void authorize(@NonNull Request.Builder builder, boolean renew) {
        if (mConfig.getApiKey() != null) {
            builder.header("X-CSX-APIKEY", mConfig.getApiKey());
        }
    }
}

package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import okhttp3.ConnectionPool;

/**
 * Factory Class to create any implementation of {@link AnalyticsLogUploader}.
 */
public class AnalyticsLogUploaderFactory {

    private static final String TAG = "AnalyticsLogUploaderFactory";

    /**
     * Creates the {@link AnalyticsLogUploader} matching the configured dispatcher version.
     *
     * @param analyticsContext context.
     * @param analyticsConfig  config.
     * @param connectionPool   pool object that saves connection.
     * @return {@link  AnalyticsLogUploader} uploader
     */
    @NonNull
    public AnalyticsLogUploader logUploader(@NonNull AnalyticsContext analyticsContext, @NonNull AnalyticsConfig analyticsConfig, @NonNull ConnectionPool connectionPool) {
        // A null dispatcher version throws NullPointerException here, before the warning below.
        switch (analyticsConfig.getDispatcherVersion()) {
            case V1:
                // Each uploader gets its own helper; only V2 also needs the context.
                return new AnalyticsLogUploaderV1(analyticsConfig, connectionPool, new AnalyticsHttpHelper());
            case V2:
                return new AnalyticsLogUploaderV2(analyticsContext, analyticsConfig, connectionPool, new AnalyticsHttpHelper());
        }

        // Reached only for a version with no case above; it is logged before failing so the cause
        // is visible.
        AnalyticsLogger.getInstance().w(TAG, "Invalid log uploader version: [%s]. Library was not built properly.", analyticsConfig.getDispatcherVersion());
        throw new AnalyticsExecutionException("No log uploader found for version: " + analyticsConfig.getDispatcherVersion());
    }

}

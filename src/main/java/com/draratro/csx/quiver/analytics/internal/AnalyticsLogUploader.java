package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.internal.content.AnalyticsLog;

import java.util.List;

/**
 * Interface for dispatching Analytics Log.
 */
public interface AnalyticsLogUploader {

    /**
     * Upload Analytics Log.
     */
    void upload(@NonNull List<AnalyticsLog> analyticsLogs);

    /**
     * Cancel Analytics Log upload.
     */
    boolean cancelUpload();
}

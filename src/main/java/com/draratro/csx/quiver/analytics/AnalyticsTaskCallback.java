/*
 * Callback run when a task completes, given an AnalyticsException or null.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

public interface AnalyticsTaskCallback {

    void onComplete(@Nullable AnalyticsException exception);
}

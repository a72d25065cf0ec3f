/*
 * Tagged handle from Analytics.tracker() that logs messages, optionally with a completion
 * callback.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.NonNull;

public interface AnalyticsTracker extends Taggable {

    boolean isDone();

    void log(@NonNull String message);

    void log(@NonNull String message, @NonNull AnalyticsTaskCallback callback);
}

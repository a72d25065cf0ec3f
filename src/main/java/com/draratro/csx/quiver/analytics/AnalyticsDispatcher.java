/*
 * Tagged handle from Analytics.dispatcher() whose send can report completion through a callback.
 */
package com.draratro.csx.quiver.analytics;

import androidx.annotation.NonNull;

public interface AnalyticsDispatcher extends Taggable {

    boolean isDone();

    void send();

    void send(@NonNull AnalyticsTaskCallback callback);
}

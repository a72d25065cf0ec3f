package com.draratro.csx.quiver.analytics.internal;

/**
 * State of a tracker's or dispatcher's task, shared between the public object and its tasks.
 */
public enum AnalyticsTaskState {
    READY,
    RUNNING,
    DONE
}

/*
 * Clears every stored log of one tag from the context's log store, then removes itself from the
 * tracker queue. It runs even after the context is invalidated, and it refuses cancellation.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;

/**
 * Task to remove logs for a given tag.
 */
public class AnalyticsDeleteLogsForTagTask implements AnalyticsTask {
    private static final String TAG = AnalyticsTrackerTask.class.getSimpleName();

    private final AnalyticsContext mAnalyticsContext;
    private final String mLogTag;

    public AnalyticsDeleteLogsForTagTask(@NonNull AnalyticsContext analyticsContext, String logTag) {
        mAnalyticsContext = analyticsContext;
        mLogTag = logTag;
    }

    @Override
    public Void call() throws Exception {
        // Invalidation is only logged here, not a reason to skip; deletion still runs.
        if (mAnalyticsContext.isInvalidated()) {
            AnalyticsLogger.getInstance().i(TAG, "Analytics got terminated before executing task but allowing to complete.");
        }

        deleteAllLogs();

        finishTask();

        return null;
    }

    private void deleteAllLogs() {
        AnalyticsLogger.getInstance().i(TAG, "Deleting all logs for tag, [%s].", mLogTag);
        mAnalyticsContext.getLogStore().clear(mLogTag);
    }

    /**
     * Runs only after clear() returns; if clear() throws, this step is skipped and the task stays
     * in the tracker queue.
     */
    private void finishTask() {
        mAnalyticsContext.getTrackerQueue().dequeue(this);
    }

    /**
     * Always returns false, so a pending delete cannot be cancelled.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

}

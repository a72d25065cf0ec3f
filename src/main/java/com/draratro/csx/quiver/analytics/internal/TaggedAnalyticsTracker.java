/*
 * Turns each log call into a tracker task for its tag, queued on the shared tracker queue with an
 * optional callback. Each task gets its own state from mPendingStates, which the task moves to
 * DONE when it finishes. isDone is therefore true only when every log queued through this object
 * has been handled.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.AnalyticsTracker;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link AnalyticsTracker} bound to one tag: each log is queued on the trackers' queue.
 */
public class TaggedAnalyticsTracker implements AnalyticsTracker {
    private static final String TAG = TaggedAnalyticsTracker.class.getSimpleName();

    private final AnalyticsContext mAnalyticsContext;
    private final String mLogTag;
    private final PendingTaskStates mPendingStates = new PendingTaskStates();

    public TaggedAnalyticsTracker(@NonNull AnalyticsContext analyticsContext, @NonNull String logTag) {
        mAnalyticsContext = analyticsContext;
        mLogTag = logTag;
    }

    @NonNull
    @Override
    public String getTag() {
        return mLogTag;
    }

    @Override
    public boolean isDone() {
        return mPendingStates.isDone();
    }

    @Override
    public void log(@NonNull String message) {
        enqueue(message, null);
    }

    @Override
    public void log(@NonNull String message, @NonNull AnalyticsTaskCallback callback) {
        enqueue(message, callback);
    }

    private void enqueue(@Nullable String message, @Nullable AnalyticsTaskCallback callback) {
        // Java callers can still pass null despite the annotation. The check throws before a state
        // is added, so a rejected call never leaves isDone false.
        if (message == null) {
            AnalyticsLogger.getInstance().e(TAG, "log() called with null message.");
            throw new AnalyticsIllegalArgumentException("Log message cannot be null.");
        }
        // Added before enqueue, so the state is already pending by the time the task can run and
        // mark it DONE.
        AtomicReference<AnalyticsTaskState> state = mPendingStates.add();
        mAnalyticsContext.getTrackerQueue()
                .enqueue(new AnalyticsTrackerTask(mAnalyticsContext, state, mLogTag, message).setCallback(callback));
    }
}

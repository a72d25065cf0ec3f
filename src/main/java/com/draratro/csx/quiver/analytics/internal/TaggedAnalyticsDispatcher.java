/*
 * Queues a dispatch task for its tag on that tag's dispatch queue on each send, optionally with a
 * callback. Each task is given a new state from mPendingStates before it is queued. isDone reports
 * true only once every such state has reached DONE.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsDispatcher;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;

import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link AnalyticsDispatcher} bound to one tag: each send is queued on the tag's dispatch queue.
 */
public class TaggedAnalyticsDispatcher implements AnalyticsDispatcher {

    private final AnalyticsContext mAnalyticsContext;
    private final String mLogTag;
    private final PendingTaskStates mPendingStates = new PendingTaskStates();

    public TaggedAnalyticsDispatcher(@NonNull AnalyticsContext analyticsContext, @NonNull String logTag) {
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
    public void send() {
        enqueue(null);
    }

    @Override
    public void send(@NonNull AnalyticsTaskCallback callback) {
        enqueue(callback);
    }

    private void enqueue(@Nullable AnalyticsTaskCallback callback) {
        // The state is added before the task is queued, so isDone already returns false when send
        // returns, even if the task has not started yet.
        AtomicReference<AnalyticsTaskState> state = mPendingStates.add();
        mAnalyticsContext.getDispatcherQueueMap().getDispatcherQueue(mLogTag)
                .enqueue(new AnalyticsDispatcherTask(mAnalyticsContext, state, mLogTag, new AnalyticsLogUploaderFactory())
                        .setCallback(callback));
    }
}

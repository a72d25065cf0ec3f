/*
 * Acts as an entry in the delayed dispatcher queue. When called, it builds an
 * AnalyticsDispatcherTask for its tag with a new AnalyticsLogUploaderFactory and the stored
 * callback, then enqueues it on that tag's dispatcher queue. The dispatcher state reference is
 * shared with the new task and with whoever created this one. On an AnalyticsException the state
 * becomes DONE, the callback receives the exception and it is rethrown. In every case this task
 * removes itself from the delayed queue.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Marker in the {@link AnalyticsDispatcherDelayedQueue}
 * that tells the analytics flow to start a {@link AnalyticsDispatcherTask}, which targets the specified tag.
 */
public class AnalyticsDispatcherDelayedTask implements Callable<Void> {
    private final AnalyticsContext mAnalyticsContext;

    private final String mLogTag;

    @Nullable
    private AnalyticsTaskCallback mDispatcherCallback;

    /**
     * The same reference is handed to the created dispatcher task, so a state it writes is seen by
     * every holder of this reference.
     */
    private final AtomicReference<AnalyticsTaskState> mDispatcherState;

    public AnalyticsDispatcherDelayedTask(AnalyticsContext analyticsContext, AtomicReference<AnalyticsTaskState> dispatcherState, String logTag) {
        mAnalyticsContext = analyticsContext;
        mDispatcherState = dispatcherState;
        mLogTag = logTag;
    }

    @Override
    public Void call() throws Exception {
        try {
            mAnalyticsContext.getDispatcherQueueMap().getDispatcherQueue(mLogTag)
                    .enqueue(new AnalyticsDispatcherTask(mAnalyticsContext, mDispatcherState, mLogTag, new AnalyticsLogUploaderFactory())
                            .setCallback(mDispatcherCallback));
        } catch (AnalyticsException runtimeException) {
            notifyCallerAndFinishTask(runtimeException);
            throw runtimeException;
        } finally {
            // In finally so the entry leaves the delayed queue whether enqueueing succeeded or
            // threw.
            mAnalyticsContext.getDispatcherDelayedQueue().dequeue(this);
        }

        return null;
    }

    /**
     * Set this before the task runs, because call() reads the callback when it builds the
     * dispatcher task; a later change is not passed on.
     */
    public AnalyticsDispatcherDelayedTask setCallback(@Nullable AnalyticsTaskCallback dispatcherCallback) {
        mDispatcherCallback = dispatcherCallback;
        return this;
    }

    private void notifyCallerAndFinishTask(@Nullable AnalyticsException runtimeException) {
        mDispatcherState.set(AnalyticsTaskState.DONE);
        AnalyticsTaskCallback dispatcherCallback = mDispatcherCallback;
        if (dispatcherCallback != null) {
            dispatcherCallback.onComplete(runtimeException);
        }
    }
}

/*
 * Runs one log call for a tag. Unless the shared context is invalidated, it marks its state
 * RUNNING and stores the message under the tag's current config. It then queues either an
 * immediate dispatch task or a delayed one. Every outcome, stored or not, ends in
 * notifyCallerAndFinishTask, which marks the state DONE, removes the task from the tracker queue
 * and reports to the optional callback. The caller hands in the state reference, so the owning
 * tracker can watch it to tell when its queued logs are finished.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Task that stores one log message of a tag in the local queue, then starts a dispatch when the
 * tag holds as many messages as its trigger count, or schedules a delayed dispatch.
 */
public class AnalyticsTrackerTask implements AnalyticsTask {
    private static final String TAG = AnalyticsTrackerTask.class.getSimpleName();

    private final AnalyticsContext mAnalyticsContext;
    /**
     * Held by reference and written from the worker thread. TaggedAnalyticsTracker gives each task
     * its own reference from PendingTaskStates, so only this task's progress is recorded here.
     */
    private final AtomicReference<AnalyticsTaskState> mTrackerState;
    private final String mLogTag;
    private final String mMessage;

    @Nullable
    private AnalyticsTaskCallback mTrackerCallback;

    public AnalyticsTrackerTask(@NonNull AnalyticsContext analyticsContext, @NonNull AtomicReference<AnalyticsTaskState> trackerState,
                                @NonNull String logTag, @NonNull String message) {
        mAnalyticsContext = analyticsContext;
        mTrackerState = trackerState;
        mLogTag = logTag;
        mMessage = message;
    }

    @NonNull
    public AnalyticsTrackerTask setCallback(@Nullable AnalyticsTaskCallback callback) {
        mTrackerCallback = callback;
        return this;
    }

    @Override
    public Void call() throws Exception {
        try {
            // Checked before the state leaves READY, so a dropped log goes straight to DONE and
            // the callback gets an AnalyticsIllegalStateException.
            if (mAnalyticsContext.isInvalidated()) {
                AnalyticsLogger.getInstance().i(TAG, "Analytics got terminated before logging. Log dropped.");
                notifyCallerAndFinishTask(new AnalyticsIllegalStateException("Analytics terminated before the log was stored."));
                return null;
            }
            mTrackerState.set(AnalyticsTaskState.RUNNING);

            AnalyticsConfig config = mAnalyticsContext.getConfigKeeper().currentConfig(mLogTag);
            if (!mAnalyticsContext.getLogStore().add(mLogTag, mMessage, config.getLocalQueueSizeMax())) {
                notifyCallerAndFinishTask(new AnalyticsExecutionException("Failed to store the log for tag: " + mLogTag));
                return null;
            }

            // Counted after the add, so the new message is included; with a trigger count of 5,
            // the fifth stored message queues a dispatch.
            int count = mAnalyticsContext.getLogStore().count(mLogTag);
            if (count >= config.getLocalDispatchTriggerCount()) {
                AnalyticsLogger.getInstance().d(TAG, "Tag, [%s] holds %d logs. Dispatching.", mLogTag, count);
                // The dispatch task gets a fresh state that is not tied to any PendingTaskStates,
                // so it does not change the isDone result of a tagged dispatcher.
                mAnalyticsContext.getDispatcherQueueMap().getDispatcherQueue(mLogTag)
                        .enqueue(new AnalyticsDispatcherTask(mAnalyticsContext, new AtomicReference<>(AnalyticsTaskState.READY),
                                mLogTag, new AnalyticsLogUploaderFactory()));
            } else if (config.getDispatchDelayMaxSec() > 0) {
                // Only reached below the trigger count with a delay above zero. With a delay of 0
                // nothing is scheduled, and the logs wait for a later trigger or an explicit send.
                mAnalyticsContext.getDispatcherDelayedQueue().enqueue(mLogTag,
                        new AnalyticsDispatcherDelayedTask(mAnalyticsContext, new AtomicReference<>(AnalyticsTaskState.READY), mLogTag),
                        config.getDispatchDelayMaxSec());
            }
            notifyCallerAndFinishTask(null);
        } catch (AnalyticsException e) {
            notifyCallerAndFinishTask(e);
        }
        return null;
    }

    /**
     * DONE is set before the dequeue and the callback, so inside the callback this task no longer
     * counts as pending for the owning tracker.
     */
    private void notifyCallerAndFinishTask(@Nullable AnalyticsException exception) {
        mTrackerState.set(AnalyticsTaskState.DONE);
        mAnalyticsContext.getTrackerQueue().dequeue(this);
        AnalyticsTaskCallback callback = mTrackerCallback;
        if (callback != null) {
            callback.onComplete(exception);
        }
    }

    /**
     * A log that was handed over is always stored.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }
}

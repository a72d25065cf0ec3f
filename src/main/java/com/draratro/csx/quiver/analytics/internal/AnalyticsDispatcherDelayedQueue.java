package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds the delayed dispatches: at most one {@link AnalyticsDispatcherDelayedTask} is pending per
 * tag, and it starts a dispatch for that tag when its delay has passed.
 */
public class AnalyticsDispatcherDelayedQueue {
    private static final String TAG = AnalyticsDispatcherDelayedQueue.class.getSimpleName();

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private final Map<String, ScheduledFuture<Void>> mPendingByTag = new HashMap<>();
    private final Map<AnalyticsDispatcherDelayedTask, String> mTagByTask = new HashMap<>();

    /**
     * Schedules the task for the tag unless one is already pending for it.
     *
     * @return true if the task was scheduled.
     */
    public synchronized boolean enqueue(@NonNull String tag, @NonNull AnalyticsDispatcherDelayedTask task, long delaySec) {
        if (mPendingByTag.containsKey(tag)) {
            return false;
        }
        try {
            mPendingByTag.put(tag, mExecutor.schedule(task, delaySec, TimeUnit.SECONDS));
            mTagByTask.put(task, tag);
            AnalyticsLogger.getInstance().d(TAG, "Dispatch for tag, [%s] scheduled in %d sec.", tag, delaySec);
            return true;
        } catch (RejectedExecutionException e) {
            AnalyticsLogger.getInstance().w(TAG, "Delayed dispatch rejected: the queue is shut down.");
            return false;
        }
    }

    public synchronized boolean isPending(@NonNull String tag) {
        return mPendingByTag.containsKey(tag);
    }

    public synchronized void dequeue(@NonNull AnalyticsDispatcherDelayedTask task) {
        String tag = mTagByTask.remove(task);
        if (tag != null) {
            mPendingByTag.remove(tag);
        }
    }

    /**
     * Drops the delayed dispatches that have not started and waits for a running one.
     */
    public void gracefulShutdown() {
        synchronized (this) {
            for (ScheduledFuture<Void> future : mPendingByTag.values()) {
                future.cancel(false);
            }
            mPendingByTag.clear();
            mTagByTask.clear();
        }
        mExecutor.shutdown();
        try {
            if (!mExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            mExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}

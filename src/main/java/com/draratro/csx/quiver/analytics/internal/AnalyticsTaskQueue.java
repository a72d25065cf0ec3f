/*
 * enqueue submits to the executor and records the task in an insertion-ordered set under the set's
 * own lock. Tasks remove themselves when they finish, so size counts tasks submitted and not yet
 * done. Shutdown waits up to five seconds, then cancels every task still recorded and forces the
 * executor down. After shutdown, enqueue throws AnalyticsIllegalStateException instead of queuing.
 */
package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Runs analytics tasks one after another on a single worker thread. Tasks remove themselves with
 * {@link #dequeue(AnalyticsTask)} when they finish.
 */
public class AnalyticsTaskQueue {
    private static final String TAG = AnalyticsTaskQueue.class.getSimpleName();

    private static final long SHUTDOWN_TIMEOUT_SEC = 5;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Set<AnalyticsTask> mPendingTasks = new LinkedHashSet<>();

    @NonNull
    public Future<Void> enqueue(@NonNull AnalyticsTask task) {
        synchronized (mPendingTasks) {
            try {
                // Submitting before adding means a rejected task is never recorded. Because the
                // add happens under the lock, a task that finishes at once waits in dequeue until
                // the add is done, then removes itself.
                Future<Void> future = mExecutor.submit(task);
                mPendingTasks.add(task);
                return future;
            } catch (RejectedExecutionException e) {
                AnalyticsLogger.getInstance().w(TAG, "Task rejected: the queue is shut down.");
                throw new AnalyticsIllegalStateException("Task queue already shut down.");
            }
        }
    }

    public void dequeue(@NonNull AnalyticsTask task) {
        synchronized (mPendingTasks) {
            mPendingTasks.remove(task);
        }
    }

    public int size() {
        synchronized (mPendingTasks) {
            return mPendingTasks.size();
        }
    }

    /**
     * Stops taking tasks, lets the queued ones finish and waits a while for them.
     */
    public void gracefulShutdown() {
        // Already submitted tasks keep running, but every later enqueue is rejected.
        mExecutor.shutdown();
        try {
            if (!mExecutor.awaitTermination(SHUTDOWN_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                AnalyticsLogger.getInstance().w(TAG, "Timed out waiting for queued tasks; cancelling the rest.");
                synchronized (mPendingTasks) {
                    for (AnalyticsTask task : mPendingTasks) {
                        // Each task still recorded is asked to stop, e.g. a dispatcher task
                        // cancels its upload, before shutdownNow interrupts the worker.
                        task.cancel(true);
                    }
                    mPendingTasks.clear();
                }
                mExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // On interruption the executor is forced down without cancelling the recorded tasks,
            // and the interrupt flag is restored.
            mExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}

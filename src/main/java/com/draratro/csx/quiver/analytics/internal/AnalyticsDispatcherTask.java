/*
 * call first checks that the context is still valid and sets the shared state to RUNNING. It then
 * reads the tag's config and has the factory build an uploader, and loops: fetch a batch from the
 * log store, upload it, remove it, until a fetch comes back empty or the task is cancelled. Each
 * handled outcome goes through notifyCaller, which sets DONE and then calls the callback. The
 * finally block takes the task off its tag's dispatcher queue. cancel may come from another
 * thread; it stops the loop and the upload in flight.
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
import com.draratro.csx.quiver.analytics.internal.content.AnalyticsLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Task that uploads the stored logs of a tag in payloads within the configured count and size
 * limits, removing each payload from the store once it is accepted, until the tag has none left.
 */
public class AnalyticsDispatcherTask implements AnalyticsTask {
    private static final String TAG = AnalyticsDispatcherTask.class.getSimpleName();

    private final AnalyticsContext mAnalyticsContext;
    /**
     * Shared with the creator of the task, which can watch it move to RUNNING once dispatching
     * starts and to DONE on each handled outcome.
     */
    private final AtomicReference<AnalyticsTaskState> mDispatcherState;
    private final String mLogTag;
    private final AnalyticsLogUploaderFactory mUploaderFactory;
    /**
     * Set by cancel and checked only before each batch; a batch already uploading is cut short
     * only through the uploader.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    @Nullable
    private AnalyticsTaskCallback mDispatcherCallback;
    /**
     * Volatile because cancel reads it from another thread; it is null until the factory has built
     * the uploader, and then cancel has no upload to stop.
     */
    @Nullable
    private volatile AnalyticsLogUploader mUploader;

    public AnalyticsDispatcherTask(@NonNull AnalyticsContext analyticsContext, @NonNull AtomicReference<AnalyticsTaskState> dispatcherState,
                                   @NonNull String logTag, @NonNull AnalyticsLogUploaderFactory uploaderFactory) {
        mAnalyticsContext = analyticsContext;
        mDispatcherState = dispatcherState;
        mLogTag = logTag;
        mUploaderFactory = uploaderFactory;
    }

    /**
     * Returns this so it can be chained after construction; set it before the task runs, because
     * call reads it only when notifying.
     */
    @NonNull
    public AnalyticsDispatcherTask setCallback(@Nullable AnalyticsTaskCallback callback) {
        mDispatcherCallback = callback;
        return this;
    }

    @Override
    public Void call() throws Exception {
        try {
            // An invalidated context ends the task before RUNNING is ever set; the callback still
            // gets an error and the state becomes DONE.
            if (mAnalyticsContext.isInvalidated()) {
                AnalyticsLogger.getInstance().i(TAG, "Analytics got terminated before dispatching.");
                notifyCaller(new AnalyticsIllegalStateException("Analytics terminated before dispatch."));
                return null;
            }
            mDispatcherState.set(AnalyticsTaskState.RUNNING);

            AnalyticsConfig config = mAnalyticsContext.getConfigKeeper().currentConfig(mLogTag);
            // Without an endpoint there is nowhere to post, so an execution error is reported and
            // the stored logs stay untouched.
            if (config.getDispatchEndpoint() == null) {
                AnalyticsLogger.getInstance().w(TAG, "No dispatch endpoint set for tag, [%s].", mLogTag);
                notifyCaller(new AnalyticsExecutionException("No dispatch endpoint set for tag: " + mLogTag));
                return null;
            }
            AnalyticsLogUploader uploader = mUploaderFactory.logUploader(mAnalyticsContext, config, mAnalyticsContext.getHttpConnectionPool());
            mUploader = uploader;

            int sent = 0;
            // If the store returns at most the count limit, a limit of 100 with 250 stored logs
            // gives passes of 100, 100 and 50; a fourth empty fetch ends the loop with sent at
            // 250.
            while (!mCancelled.get()) {
                List<AnalyticsLog> logs = mAnalyticsContext.getLogStore()
                        .get(mLogTag, config.getDispatchPayloadCountMax(), config.getDispatchPayloadSizeMax());
                if (logs.isEmpty()) {
                    break;
                }
                // Logs are removed only after upload returns. If it throws, the batch stays in the
                // store, is not counted, and control jumps to the catch.
                uploader.upload(logs);
                mAnalyticsContext.getLogStore().remove(logs);
                sent += logs.size();
            }
            AnalyticsLogger.getInstance().d(TAG, "Dispatched %d logs for tag, [%s].", sent, mLogTag);
            notifyCaller(null);
        } catch (AnalyticsException e) {
            AnalyticsLogger.getInstance().w(TAG, "Dispatch failed for tag, [%s]: %s", mLogTag, e.getMessage());
            notifyCaller(e);
        } finally {
            // Runs on every exit, including both early returns, so the task is always taken off
            // its tag's queue.
            mAnalyticsContext.getDispatcherQueueMap().getDispatcherQueue(mLogTag).dequeue(this);
        }
        return null;
    }

    private void notifyCaller(@Nullable AnalyticsException exception) {
        // DONE is set before the callback runs, so the callback already sees the final state; a
        // null exception means success.
        mDispatcherState.set(AnalyticsTaskState.DONE);
        AnalyticsTaskCallback callback = mDispatcherCallback;
        if (callback != null) {
            callback.onComplete(exception);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        AnalyticsLogUploader uploader = mUploader;
        // True when no uploader exists yet; otherwise the uploader's own answer.
        // mayInterruptIfRunning is not used.
        return uploader == null || uploader.cancelUpload();
    }
}

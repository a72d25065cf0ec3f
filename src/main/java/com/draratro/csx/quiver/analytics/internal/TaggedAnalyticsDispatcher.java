package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.AnalyticsDispatcher;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link AnalyticsDispatcher} bound to one tag: each send is queued on the tag's dispatch queue.
 */
public class TaggedAnalyticsDispatcher implements AnalyticsDispatcher {

    private final AnalyticsContext mAnalyticsContext;
    private final String mLogTag;
    private final Queue<AtomicReference<AnalyticsTaskState>> mPendingStates = new ConcurrentLinkedQueue<>();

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
        Iterator<AtomicReference<AnalyticsTaskState>> it = mPendingStates.iterator();
        while (it.hasNext()) {
            if (it.next().get() == AnalyticsTaskState.DONE) {
                it.remove();
            } else {
                return false;
            }
        }
        return true;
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
        isDone(); // drops the states of finished tasks
        AtomicReference<AnalyticsTaskState> state = new AtomicReference<>(AnalyticsTaskState.READY);
        mPendingStates.add(state);
        mAnalyticsContext.getDispatcherQueueMap().getDispatcherQueue(mLogTag)
                .enqueue(new AnalyticsDispatcherTask(mAnalyticsContext, state, mLogTag, new AnalyticsLogUploaderFactory())
                        .setCallback(callback));
    }
}

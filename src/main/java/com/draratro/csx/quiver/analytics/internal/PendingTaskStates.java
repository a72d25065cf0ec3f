package com.draratro.csx.quiver.analytics.internal;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The states of the tasks that one tagged tracker or dispatcher has queued, each task with its own,
 * so that a task finishing does not make a later one look done.
 */
final class PendingTaskStates {
    private final Queue<AtomicReference<AnalyticsTaskState>> mStates = new ConcurrentLinkedQueue<>();

    /** True when every queued task is done; the states of finished tasks are dropped. */
    boolean isDone() {
        Iterator<AtomicReference<AnalyticsTaskState>> it = mStates.iterator();
        while (it.hasNext()) {
            if (it.next().get() == AnalyticsTaskState.DONE) {
                it.remove();
            } else {
                return false;
            }
        }
        return true;
    }

    /** A READY state for a new task, queued after the states of finished tasks are dropped. */
    AtomicReference<AnalyticsTaskState> add() {
        isDone();
        AtomicReference<AnalyticsTaskState> state = new AtomicReference<>(AnalyticsTaskState.READY);
        mStates.add(state);
        return state;
    }
}

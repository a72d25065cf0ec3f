/*
 * Runs the added ConnectionTasks one after another and turns their listener callbacks into a
 * single outcome for the whole chain. start executes the first task, each onTaskAdvance executes
 * the next, and after the last task the chain calls onAllDone. A failure, a cancel reported by a
 * task, or an advance after cancelCurrent rolls back the earlier Revertible tasks in reverse
 * order. It then clears the chain and posts the matching outcome through the handler.
 */
package com.draratro.tvsideview.common.connection;

import android.os.Handler;

import com.draratro.tvsideview.common.connection.ConnectionTask.Cancellable;
import com.draratro.tvsideview.common.connection.ConnectionTask.TaskContext;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class TaskChain implements ConnectionTask.TaskListener {

    public static final String TAG = "n";

    public final List<ConnectionTask> tasks = new ArrayList<>();

    public final Handler handler;
    /**
     * Its cursor also tells rollbackPrevious which tasks have already run.
     */
    public ListIterator<ConnectionTask> taskIterator;
    public ConnectionTask currentTask;

    /**
     * Set by cancelCurrent and checked at the next advance, so a running task that is not
     * Cancellable still finishes before the chain stops.
     */
    public boolean cancelled;

    public TaskChain(Handler handler) {
        this.handler = handler;
    }

    public void addTask(ConnectionTask task) {
        NullChecks.requireNonNull(task);
        tasks.add(task);
    }

    /**
     * Does nothing when no task is running.
     */
    public void cancelCurrent() {
        if (tasks.isEmpty() || currentTask == null) {
            return;
        }

        cancelled = true;

        if (currentTask instanceof Cancellable) {
            ((Cancellable) currentTask).cancel();
        }
    }

    /**
     * Also removes every task, so the chain must be refilled with addTask before the next start.
     */
    public final void reset() {
        taskIterator = null;
        cancelled = false;
        currentTask = null;
        tasks.clear();
    }

    /**
     * Throws IllegalStateException when no task was added; the same context object is passed
     * unchanged to every task and callback.
     */
    public void start(TaskContext context) {
        taskIterator = tasks.listIterator();
        if (taskIterator.hasNext()) {
            currentTask = taskIterator.next();
            currentTask.execute(context);
        } else {
            throw new IllegalStateException("task is none");
        }
    }

    public abstract void onAllDone(TaskContext context);

    public abstract void onFailed(TaskContext context);

    public abstract void onCancelled(TaskContext context);

    public int getTaskCount() {
        return tasks.size();
    }

    public boolean isRunning() {
        return currentTask != null;
    }

    @Override
    public void onTaskFailed(TaskContext context) {
        failAll(context);
    }

    @Override
    public void onTaskAdvance(TaskContext context) {
        if (cancelled) {
            // When cancelled, the task that just finished is undone here, and cancelAndNotify then
            // undoes the ones before it.
            if (currentTask instanceof ConnectionTask.Revertible) {
                ((ConnectionTask.Revertible) currentTask).rollback();
            }
            cancelAndNotify(context);
        } else {
            if (taskIterator.hasNext()) {
                currentTask = taskIterator.next();
                currentTask.execute(context);
            } else {
                finishAll(context);
            }
        }
    }

    @Override
    public void onTaskCancelled(TaskContext context) {
        cancelAndNotify(context);
    }

    public final void cancelAndNotify(final TaskContext context) {
        rollbackPrevious(context);
        reset();

        // reset runs before the post, so isRunning is already false when onCancelled runs on the
        // handler's thread; finishAll and failAll follow the same order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskChain.this.onCancelled(context);
            }
        });
    }

    public final void finishAll(final TaskContext context) {
        reset();

        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskChain.this.onAllDone(context);
            }
        });
    }

    public final void failAll(final TaskContext context) {
        rollbackPrevious(context);
        reset();

        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailed(context);
            }
        });
    }

    /**
     * With tasks A, B and C and B current, the first previous() steps back over B and the loop
     * then rolls back only A. The current task itself is not rolled back here.
     */
    public final void rollbackPrevious(TaskContext context) {
        taskIterator.previous(); // 失敗の場合 currentTaskを含むため1個前へ
        while (taskIterator.hasPrevious()) {
            ConnectionTask task = taskIterator.previous();
            if (task instanceof ConnectionTask.Revertible) {
                ((ConnectionTask.Revertible) task).rollback();
            }
        }
    }

}

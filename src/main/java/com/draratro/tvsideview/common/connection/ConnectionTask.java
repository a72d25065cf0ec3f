/*
 * Defines a unit of connection work that runs through execute and reports its outcome to a
 * listener fixed at construction. The optional Cancellable and Revertible interfaces let a runner
 * stop the work or undo it.
 */
package com.draratro.tvsideview.common.connection;

public abstract class ConnectionTask {

    public final TaskListener listener;

    public ConnectionTask(TaskListener listener) {
        this.listener = listener;
    }

    public final TaskListener getListener() {
        return listener;
    }

    public abstract void execute(TaskContext context);

    public interface Cancellable {
        void cancel();
    }

    public interface Revertible {
        void rollback();
    }

    public interface TaskListener {
        void onTaskFailed(TaskContext context);

        void onTaskAdvance(TaskContext context);

        void onTaskCancelled(TaskContext context);
    }

    public static class TaskContext {

    }

}

/*
 * Hands the task's deleted items and remaining count to the fragment's onDeleteFinished; posted to
 * the UI thread when deletion ends.
 */
package app.recording.errors;

class DeleteFinishedRunnable implements Runnable {
    protected final DeleteTimersTask task;

    public DeleteFinishedRunnable(DeleteTimersTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeleteTimersTask task = this.task;
        task.fragment.onDeleteFinished(task.deletedItems, task.remainingCount.get());
    }
}

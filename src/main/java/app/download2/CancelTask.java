/*
 * Carries the id of a stored download task that should be cancelled.
 */
package app.download2;

public class CancelTask extends BaseTask {
    public final long taskId;
    public CancelTask(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return this.taskId;
    }
}

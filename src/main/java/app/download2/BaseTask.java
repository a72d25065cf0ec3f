package app.download2;

/**
 * A task handed to DownloadNotifier.dispatch: a DownloadRequest to queue or a CancelTask.
 */
public abstract class BaseTask {
}

/*
 * Adds onDoneWithRefresh, sent when a run starts or a device connection ends it.
 */
package app.ixmevo;

/**
 * TaskListenerに追加の通知を持つコールバック
 */
public interface ExtendedTaskListener extends TaskListener {

    void onDoneWithRefresh();

}

/*
 * Contract for an asynchronous mount check that listeners join and that can be canceled.
 */
package app.storage;

public interface MountMonitor {
    void cancel();

    void addListener(MountResultListener listener);
}

/*
 * Runs the reservation check held by a DeviceConnectCallback; posted with a delay after
 * connecting.
 */
package app.recording.errors;

class DelayedDeleteRunnable implements Runnable {
    protected final DeviceConnectCallback callback;

    public DelayedDeleteRunnable(DeviceConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.checkTask.fetchScheduleInfo();
    }
}

/*
 * Handles the connection result before a NASNE or BDR deletion. On connect it stores the
 * connection type on the device record and, 500 ms later, starts the prepared reservation check,
 * whose callback then releases the task's latch.
 */
package app.recording.errors;

import android.os.Handler;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.functions.recording.reservation.ReservationCheckTask;

class DeviceConnectCallback implements DlnaProxy.ConnectCallback {
    protected final DeviceRecord record;

    protected final DeleteTimersTask task;

    protected final ReservationCheckTask checkTask;

    public DeviceConnectCallback(DeleteTimersTask task, DeviceRecord device, ReservationCheckTask checkTask) {
        this.task = task;
        this.record = device;
        this.checkTask = checkTask;
    }

    @Override
    public void onError2(RAError error) {
    }

    @Override
    public void onConnected(ConnectionType type) {
        record.setConnectionType(type);
        // new Handler() binds to the looper of the thread delivering onConnected, so the delayed
        // check runs on that thread.
        new Handler().postDelayed(new DelayedDeleteRunnable(this), 500L);
    }
}

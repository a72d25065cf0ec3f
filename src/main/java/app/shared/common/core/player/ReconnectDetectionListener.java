package app.shared.common.core.player;

import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.ReconnectManager;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Ends a reconnect as a success when the device being played from is found again on the network.
 */
public class ReconnectDetectionListener implements DeviceDetectionAssistant.DeviceListener {

    private final ReconnectManager manager;

    /** Only keeps the manager: it is built while the manager's fields are still being set. */
    public ReconnectDetectionListener(ReconnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRegisteredDeviceFound(String udn) {
        DeviceRecord record = ReconnectManager.getDeviceRecord(manager);
        if (record == null || !ReconnectManager.isReconnecting(manager) || !record.getUuid().equals(udn)) {
            return;
        }
        Logger.v(ReconnectManager.getLogTag(), "device found again: " + udn);
        ReconnectManager.notifyReconnectSuccess(manager);
    }

    @Override
    public void onRegisteredDeviceLost(String udn) {
        Logger.v(ReconnectManager.getLogTag(), "device lost: " + udn);
    }
}

package app.shared.common.core.player;

import com.draratro.tvsideview.common.player.ReconnectManager;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Answers the DLNA proxy connect that ReconnectManager starts for a remote-play device. Once the
 * proxy is connected the manager waits for the device to be found again; a failed connect is
 * retried after ReconnectManager.retryInterval until the manager stops reconnecting (a finish
 * call, stop() or the timeout).
 */
public class ReconnectDlnaListener implements DlnaProxy.ConnectCallback {

    private final ReconnectManager manager;

    /** Only keeps the manager: it is built while the manager's fields are still being set. */
    public ReconnectDlnaListener(ReconnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected(ConnectionType type) {
        Logger.v(ReconnectManager.getLogTag(), "DLNA proxy connected: " + type);
        if (!ReconnectManager.isReconnecting(manager)) {
            return;
        }
        ReconnectManager.setCurrentState(manager, ReconnectManager.CurrentState.VDMS_SEARCH);
    }

    @Override
    public void onError2(RAError error) {
        Logger.w(ReconnectManager.getLogTag(), "DLNA proxy connect failed: " + error);
        if (!ReconnectManager.isReconnecting(manager)) {
            return;
        }
        ReconnectManager.getHandler(manager).postDelayed(new Runnable() {
            @Override
            public void run() {
                ReconnectManager.requestReconnect(manager);
            }
        }, ReconnectManager.retryInterval);
    }
}

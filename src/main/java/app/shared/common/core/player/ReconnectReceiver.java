package app.shared.common.core.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.player.ReconnectManager;
import com.draratro.tvsideview.common.remoteaccess.DataConnectionEventBinder;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Hands the local connection broadcasts ReconnectManager.start registers for to the manager: a
 * changed data connection is re-evaluated at once, a lost data connection or DLNA proxy connection
 * arms the manager's timeout. The other DLNA proxy events are left to the connect callback and the
 * device detection.
 */
public class ReconnectReceiver extends BroadcastReceiver {

    private final ReconnectManager manager;

    public ReconnectReceiver(ReconnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.v(ReconnectManager.getLogTag(), "onReceive " + action);
        if (DataConnectionEventBinder.ACTION_DATA_CONNECTION_UPDATED.equals(action)) {
            ReconnectManager.notifyConnectionUpdated(manager, context, intent);
        } else if (DataConnectionEventBinder.ACTION_DATA_CONNECTION_LOST.equals(action)
                || DlnaProxy.ACTION_ON_DISCONNECTED.equals(action)) {
            ReconnectManager.notifyConnectionLost(manager, context, intent);
        }
    }
}

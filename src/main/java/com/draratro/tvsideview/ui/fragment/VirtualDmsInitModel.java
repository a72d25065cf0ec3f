/*
 * Drives a remote-access initialization by posting delayed timeout messages to the inherited
 * handler around power and DLNA steps. run2 chooses the path from the device's telepathy
 * capability map. With TP_POWER_MANAGER it sends a power-on request and posts message 1 after 30
 * s. Without it, it starts a DLNA check and posts message 4 after 45 s. A local broadcast
 * receiver, registered in the constructor and unregistered in finish, swaps a pending message 4
 * for message 5 delayed 15 s when the virtual DMS creation action arrives.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.PowerControlClient;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

public class VirtualDmsInitModel extends RemoteInitializeModel {
    public static final String TAG;
    public final int initTimeoutMs;
    public LocalBroadcastManager broadcastManager;
    public final BroadcastReceiver virtualDmsReceiver;

    /**
     * The receiver is registered on the application-wide LocalBroadcastManager here, so finish
     * must run to unregister it.
     */
    public VirtualDmsInitModel(final Context context, final RemoteUiNotificationsInterface remoteUiNotificationsInterface, final DeviceRecord deviceRecord, final ResultListener resultListener, final boolean b) {
        super(context, remoteUiNotificationsInterface, deviceRecord, resultListener, b);
        this.initTimeoutMs = 45000;
        this.virtualDmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated".equals(action)) {
                    // Replace the pending DLNA timeout with the follow-up message.
                    if (VirtualDmsInitModel.this.handler.hasMessages(4)) {
                        VirtualDmsInitModel.this.handler.removeMessages(4);
                    }
                    // Message 5 is queued even when no message 4 is pending. For example, a
                    // broadcast that arrives after the 45 s message 4 has already fired still
                    // queues message 5 fifteen seconds later.
                    final Message message = new Message();
                    message.what = 5;
                    VirtualDmsInitModel.this.handler.sendMessageDelayed(message, 15000L);
                }
            }
        };
        (this.broadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext())).registerReceiver(this.virtualDmsReceiver, new IntentFilter("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated"));
    }

    /**
     * A null deviceId reports INVALID_ARGUMENT at once and skips the connect.
     */
    @Override
    public void startDlnaCheck(final String deviceId, final DlnaProxy.ConnectCallback connectCallback) {
        if (deviceId == null) {
            connectCallback.onError2(RAError.INVALID_ARGUMENT);
            return;
        }
        this.telepathyUtil.connectDlnaChecked(deviceId, new DlnaProxy.ConnectCallback() {
            @Override
            public void onError2(final RAError raError) {
                connectCallback.onError2(raError);
            }

            @Override
            public void onConnected(final ConnectionType connectionType) {
                // With no device record, the caller's callback is never told about the connection.
                if (VirtualDmsInitModel.this.deviceRecord == null) {
                    return;
                }
                // The caller is notified before the connection type is stored, monitoring starts,
                // and the player and controller are reset.
                connectCallback.onConnected(connectionType);
                VirtualDmsInitModel.this.deviceRecord.setConnectionType(connectionType);
                try {
                    // A monitoring state exception is swallowed so the player resets below still
                    // run.
                    VirtualDmsInitModel.this.connectionManager.startMonitoring();
                }
                catch (ObservationController.NetworkMonitoringStateException e) {
                    // Monitoring state errors are ignored here.
                }
                VirtualDmsInitModel.this.player.reset();
                VirtualDmsInitModel.this.playerController.reset();
            }
        });
    }

    @Override
    public void finish(final RemoteInitResult remoteInitResult) {
        // The receiver is unregistered before delegating, so no late broadcast can queue message 5
        // after the result.
        this.broadcastManager.unregisterReceiver(this.virtualDmsReceiver);
        super.finish(remoteInitResult);
    }

    /**
     * A null deviceId reports INVALID_ARGUMENT without fetching.
     */
    @Override
    public void startPowerCheck(final String deviceId, final PowerControlClient.PowerStateCallback powerStateCallback) {
        if (deviceId == null) {
            powerStateCallback.onError2(RAError.INVALID_ARGUMENT);
            return;
        }
        this.remoteAccess.fetchPowerState(deviceId, powerStateCallback);
        // Message 2 is posted only if none is pending, so repeated polls keep the first deadline.
        // For example, a second call at 10 s leaves the timer firing at 30 s, not 40 s.
        if (!this.handler.hasMessages(2)) {
            final Message message = new Message();
            message.what = 2;
            this.handler.sendMessageDelayed(message, 30000L);
        }
    }

    @Override
    public void run2() {
        this.deviceRecord.getMacAddress();
        this.deviceRecord.isRemotePlayRegistered();
        // Devices with the power manager capability take the power-on path. Others go straight to
        // the DLNA check with its 45 s message 4.
        if (this.deviceRecord.getTelepathyDeviceCapabilityMap().containsKey(DeviceCapability.TP_POWER_MANAGER)) {
            this.waitForPowerOff(this.deviceRecord.getTelepathyDeviceId(), this.errorCallback);
        }
        else {
            this.startDlnaCheck(this.deviceRecord.getTelepathyDeviceId(), this.dlnaCallback);
            final Message message = new Message();
            message.what = 4;
            this.handler.sendMessageDelayed(message, 45000L);
        }
    }

    /**
     * A null deviceId reports INVALID_ARGUMENT. Otherwise the power-on request is sent and message
     * 1 is posted after 30 s with no pending check, so each call adds another message.
     */
    @Override
    public void waitForPowerOff(final String deviceId, final PowerControlClient.PowerCommandCallback powerCommandCallback) {
        if (deviceId == null) {
            powerCommandCallback.onError2(RAError.INVALID_ARGUMENT);
            return;
        }
        this.remoteAccess.powerOn(deviceId, powerCommandCallback);
        final Message message = new Message();
        message.what = 1;
        this.handler.sendMessageDelayed(message, 30000L);
    }

    static {
        TAG = "b";
    }
}

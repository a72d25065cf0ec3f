/*
 * Tracks one DeviceRecord after start and reacts to local broadcasts about its data connection. A
 * loss arms a single timeout, and an update checks the network and server attribute and, if the
 * device can be reached, starts reconnect. reconnect either finishes as success at once when the
 * device's uuid is already registered, or asks DlnaProxy to connect and leaves the outcome to
 * dlnaListener and detectionListener. Finishing as failure cancels the timeout and broadcasts
 * connectionLostAction, while success only cancels it, and stop tears everything down. State is
 * held in currentState, reconnecting and deviceRecord, and handler messages run on the service's
 * main looper.
 */
package com.draratro.tvsideview.common.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.ObservationController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;

import app.infrared.devices.IrDeviceRegistry;
import app.shared.common.core.player.ReconnectDetectionListener;
import app.shared.common.core.player.ReconnectDlnaListener;
import app.shared.common.core.player.ReconnectReceiver;
import com.draratro.tvsideview.common.util.Logger;

import java.lang.ref.WeakReference;

/**
 * テレパシー/DLNA接続におけるReconnect処理を担う。
 */
public class ReconnectManager {

    /**
     * Delay in ms for MSG_TIMEOUT: the time a lost connection has to come back (the update that
     * starts reconnect) and reconnect, with retries every retryInterval. The timeout queued by
     * onConnectionLost ends in finishReconnectFailed unless a finish call removes it first.
     */
    public static final int reconnectTimeout = 60 * 1000;
    public static final int retryInterval = 3000;

    /**
     * Values set in this class: CONNECTED on start and on success, DISCONECTED on a loss or
     * update, TELEPATY_RECONNECT while DlnaProxy.connect is pending, and NONE after failure or
     * stop.
     */
    public enum CurrentState {
        NONE, // no action
        DISCONECTED, // disconnected after connected
        TELEPATY_RECONNECT, // reconnect telepaty initiator
        VDMS_SEARCH,
        METADATA_UPDATE,
        CONNECTED // connected or reconnect succeeded
    }

    /**
     * Holds the manager through a WeakReference, so a queued timeout does not keep it alive; once
     * it is collected, pending messages are simply dropped.
     */
    private static class ReconnectHandler extends Handler {

        public static final int MSG_TIMEOUT = 1;
        public static final int MSG_RECONNECT = 2;

        public final WeakReference<ReconnectManager> managerReference;

        public ReconnectHandler(ReconnectManager manager, Looper looper) {
            super(looper);
            managerReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            ReconnectManager manager = managerReference.get();
            if (manager == null) {
                return;
            }
            switch(msg.what) {
                case MSG_TIMEOUT:
                    manager.handleTimeout();
                    break;

                // Runs reconnect on the looper given at construction, where its reconnecting guard
                // discards the message if the attempt has already finished.
                case MSG_RECONNECT:
                    manager.reconnect();
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Sent with service.sendBroadcast, not through LocalBroadcastManager, and only from
     * finishReconnectFailed.
     */
    public static final String connectionLostAction = "com.draratro.tvsideview.common.player.CONNECTION_LOST_ACTION";

    public static final String logTag = "ReconnectManager";
    public final ObservationController connectionState;
    public final DeviceConnectionManager deviceDetector;
    public final Handler handler;
    public final Service service;
    public BroadcastReceiver connectionLostReceiver = null;
    public final RemoteClientManager remoteClientManager;

    public CurrentState currentState;
    public DeviceRecord deviceRecord;
    /**
     * True only from checkReconnect choosing a reachable attribute until a finish call or stop
     * clears it; reconnect and onConnectionLost both test it.
     */
    public boolean reconnecting;
    public final IrDeviceRegistry dataManager;
    /**
     * Passed to DlnaProxy.connect in reconnect, so DLNA connection results reach this manager
     * through it.
     */
    public final DlnaProxy.ConnectCallback dlnaListener = new ReconnectDlnaListener(this);
    /**
     * Installed on deviceDetector whenever reconnect finds a remote-play record, and cleared in
     * stop.
     */
    public final DeviceDetectionAssistant.DeviceListener detectionListener = new ReconnectDetectionListener(this);

    public static String getLogTag() {
        return logTag;
    }

    // Accessors used by the listener and receiver classes
    public static void requestReconnect(ReconnectManager manager) {
        manager.reconnect();
    }

    public static ObservationController getConnectionChecker(ReconnectManager manager) {
        return manager.connectionState;
    }

    public static IrDeviceRegistry getDataManager(ReconnectManager manager) {
        return manager.dataManager;
    }

    public static DeviceRecord getDeviceRecord(ReconnectManager manager) {
        return manager.deviceRecord;
    }

    /**
     * Gives outside classes a way to reach the private success path, which also cancels the
     * pending timeout.
     */
    public static void notifyReconnectSuccess(ReconnectManager manager) {
        manager.finishReconnectSuccess();
    }

    public static boolean isReconnecting(ReconnectManager manager) {
        return manager.reconnecting;
    }

    public static Handler getHandler(ReconnectManager manager) {
        return manager.handler;
    }

    /**
     * Lets outside classes set any state, including ones this class never sets itself; it returns
     * the same value it stored.
     */
    public static CurrentState setCurrentState(ReconnectManager manager, CurrentState state) {
        manager.currentState = state;
        return state;
    }

    public static void notifyConnectionUpdated(ReconnectManager manager, Context context, Intent intent) {
        manager.onConnectionUpdated(context, intent);
    }

    public static void notifyTimeout(ReconnectManager manager) {
        manager.handleTimeout();
    }

    public static void notifyConnectionLost(ReconnectManager manager, Context context, Intent intent) {
        manager.onConnectionLost(context, intent);
    }

    /**
     * The handler is bound to the service's main looper, so timeout and reconnect messages are
     * always handled on that thread. The state stays NONE until start.
     */
    public ReconnectManager(Service service) {
        Logger.v(logTag, "ReconnectManager");
        this.service = service;
        // The application must be a TvSideViewApplication, or these casts throw ClassCastException.
        connectionState = ((TvSideViewApplication) this.service.getApplication()).getDeviceDetectionAssistant().observationController;
        dataManager = ((TvSideViewApplication) this.service.getApplication()).getDataManager();
        deviceDetector = ((TvSideViewApplication) this.service.getApplication()).getConnectionManager();
        remoteClientManager = ((TvSideViewApplication) this.service.getApplication()).getRemoteClientManager();
        handler = new ReconnectHandler(this, this.service.getMainLooper());
        currentState = CurrentState.NONE;
    }

    /**
     * A different network fails at once without trying to connect. Only the listed attributes lead
     * to a reconnect attempt, and any other attribute fails immediately, each failure sending the
     * lost broadcast.
     */
    private void checkReconnect() {
        Logger.v(logTag, "checkReconnect");
        if (!connectionState.isSameNetwork()) {
            Logger.d(logTag, "different connection");
            finishReconnectFailed();
            return;
        }

        ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        Logger.v(logTag, "ServerAttribute = " + attribute);

        switch (attribute) {
            case LOOPBACK_DLNAPROXY:
            case LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY:
            case EXTERNAL_AND_LOOPBACK_DLNAPROXY:
            case EXTERNAL_AND_LOOPBACK_WEBAPIPROXY:
            case EXTERNAL:
            case ALL:
                reconnecting = true;
                reconnect();
                break;
            default:
                finishReconnectFailed();
        }
    }

    /**
     * Removing MSG_TIMEOUT here stops a later timeout from running this method again and sending a
     * second broadcast.
     */
    private void finishReconnectFailed() {
        Logger.d(logTag, "Reconnect Failed Finish. CurrentState = " + currentState);

        reconnecting = false;
        currentState = CurrentState.NONE;
        handler.removeMessages(ReconnectHandler.MSG_TIMEOUT);

        Intent broadcastIntent = new Intent(connectionLostAction);
        service.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends no broadcast; it only resets the flag and cancels the timeout, so a later loss has to
     * arm a new one.
     */
    private void finishReconnectSuccess() {
        Logger.d(logTag, "Reconnect Success Finish");

        reconnecting = false;
        currentState = CurrentState.CONNECTED;
        handler.removeMessages(ReconnectHandler.MSG_TIMEOUT);
    }

    /**
     * Reached when a loss has not been resolved within reconnectTimeout.
     */
    private void handleTimeout() {
        Logger.d(logTag, "Timeout timer.");
        finishReconnectFailed();
    }

    /**
     * The reconnecting check makes late calls harmless: after a finish or stop, a queued
     * MSG_RECONNECT or a listener callback ends here.
     */
    private void reconnect() {
        Logger.v(logTag, "reconnect");
        if (!reconnecting) {
            Logger.w(logTag, "reconnect loop give up");
            return;
        }

        // Returns without finishing, so reconnecting stays true and only a queued timeout, a later
        // finish or stop ends the attempt.
        if (deviceRecord == null) {
            Logger.w(logTag, "no record");
            return;
        }

        if (deviceRecord.isRemotePlayRegistered()) {
            // The device is already online, so this keeps listening for detection changes and
            // finishes as a success without calling DlnaProxy.connect.
            if (deviceDetector.isRegisteredUuid(deviceRecord.getUuid())) {
                deviceDetector.setDeviceListener(detectionListener);
                finishReconnectSuccess();
                Logger.v(logTag, "device already online.");

            } else {
                // The result arrives later through dlnaListener or detectionListener, and until
                // then reconnecting stays true and any queued timeout still runs.
                Logger.v(logTag, "remote reconnect");
                currentState = CurrentState.TELEPATY_RECONNECT;
                deviceDetector.setDeviceListener(detectionListener);
                DlnaProxy.getInstance().connect(deviceRecord.getTelepathyDeviceId(), dlnaListener);
            }

        } else {
            Logger.w(logTag, "can not reconnect. no RA Register");
            // finishReconnectFailed at once overwrites this state with NONE.
            currentState = CurrentState.DISCONECTED;
            finishReconnectFailed();
        }
    }

    /**
     * Clears the record and both message types, and sets connectionLostReceiver back to null, so
     * start can register the receiver again. Listener callbacks that come in afterwards reach
     * reconnect and stop at its reconnecting check.
     */
    public void stop() {
        Logger.i(logTag, "stop");

        if (connectionLostReceiver != null) {
            LocalBroadcastManager.getInstance(service).unregisterReceiver(connectionLostReceiver);
            connectionLostReceiver = null;
        }

        deviceDetector.setDeviceListener((DeviceDetectionAssistant.DeviceListener) null);

        deviceRecord = null;

        reconnecting = false;
        currentState = CurrentState.NONE;

        handler.removeMessages(ReconnectHandler.MSG_TIMEOUT);
        handler.removeMessages(ReconnectHandler.MSG_RECONNECT);
    }

    // start by uuid
    public void startByUuid(String uuid) {
        Logger.v(logTag, "start uuid = " + uuid + " ,  reconnect timeout = " + reconnectTimeout);

        DeviceRecord record = remoteClientManager.getRecord(uuid);
        start(record);
    }

    // start by DeviceRecord
    public void start(DeviceRecord deviceRecord) {
        Logger.i(logTag, "start");

        this.deviceRecord = deviceRecord;

        currentState = CurrentState.CONNECTED;

        if (connectionLostReceiver == null) {
            connectionLostReceiver = new ReconnectReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.draratro.tvsideview.remoteaccess.OnDataConnectionLost");
            filter.addAction("com.draratro.tvsideview.remoteaccess.OnDataConnectionUpdated");
            filter.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnConnected");
            filter.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnDisconnected");
            filter.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated");
            filter.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSDestroyed");
            LocalBroadcastManager.getInstance(service).registerReceiver(connectionLostReceiver, filter);
        }
    }

    /**
     * Does not test reconnecting, so an update during an attempt sets the flag again and calls
     * reconnect once more, which can issue another DlnaProxy.connect.
     */
    private void onConnectionUpdated(Context context, Intent intent) {
        currentState = CurrentState.DISCONECTED;
        checkReconnect();
    }

    /**
     * The state is set to DISCONECTED even while reconnecting, overwriting TELEPATY_RECONNECT, but
     * no new timeout is armed in that case.
     */
    private void onConnectionLost(Context context, Intent intent) {
        currentState = CurrentState.DISCONECTED;

        if (reconnecting) {
            Logger.w(logTag, "reconnecting now.");
            return;
        }

        // Arms the timeout only once. For example, a loss at 0 s and another at 20 s still time
        // out at 60 s, unless a finish call removes the message first.
        if (!handler.hasMessages(ReconnectHandler.MSG_TIMEOUT)) {
            handler.sendEmptyMessageDelayed(ReconnectHandler.MSG_TIMEOUT, reconnectTimeout);
        }
    }


}

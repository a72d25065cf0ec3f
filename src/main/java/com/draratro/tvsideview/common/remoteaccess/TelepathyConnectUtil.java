/*
 * Coordinates remote-access connections to devices through a DLNA proxy and a WebAPI proxy.
 * Callers asking for the same device's DLNA connection are queued, so only the first one triggers
 * a status query and a connect, and one result is sent to all of them. A main-looper handler holds
 * three kinds of delayed message: per-device DLNA timeouts, a WebAPI timeout that fails queued
 * WebAPI callbacks and drops the broadcast receiver, and a registration timeout that only sets the
 * timedOut flag read by device detection. The WebAPI path chains asynchronous steps: P2P
 * connection info, an optional connect or disconnect-then-reconnect, the server list, virtual
 * server creation, virtual server info, then repeated device detection.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.player.PlayerSelector;
import com.draratro.tvsideview.common.player.RegisterHelper;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.common.util.RecordTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DLNA Proxy / WebAPI Proxy
 * の２重接続を防ぐユーティリティ。
 */
public class TelepathyConnectUtil {

    public static final String TAG = TelepathyConnectUtil.class.getSimpleName();

    /**
     * Bundle key under which MSG_WEBAPI_TIMEOUT carries the id it applies to; every sender in this
     * class stores the udn under it.
     */
    public static final String KEY_UUID = "uuid";

    /**
     * Timeout handed to each detection request made by detectDevice.
     */
    public final static int DETECT_TIMEOUT_MS = 10 * 1000;

    /**
     * Pause before DetectionListener asks for detection again after a connected notification.
     */
    public final static int RETRY_DELAY_MS = 500;

    /**
     * Lazily created by getInstance; being public and non-final, it can also be reassigned
     * directly.
     */
    public static TelepathyConnectUtil instance;

    public final Context context;

    /**
     * Message code for a DLNA wait; msg.obj carries the device id, so removals can target one
     * device.
     */
    public final int MSG_DLNA_TIMEOUT = 100;

    public final int dlnaTimeoutMs = 20 * 1000;

    //<device name, someone waiting for>
    public Map<String, List<DlnaProxy.ConnectCallback>> pendingDlnaCallbacks = new HashMap<String, List<DlnaProxy.ConnectCallback>>();

    /**
     * WebAPI callbacks waiting for a proxy broadcast, keyed by udn; ConnectStatusListener fills
     * it, and either ConnectionReceiver or the MSG_WEBAPI_TIMEOUT case drains it.
     */
    public Map<String, List<WebApiProxyClient.ConnectCallback>> pendingWebApiCallbacks = new HashMap<String, List<WebApiProxyClient.ConnectCallback>>();

    public final int MSG_WEBAPI_TIMEOUT = 200;

    public final int webApiTimeoutMs = 20 * 1000;

    /**
     * Receiver currently registered with LocalBroadcastManager; kept to at most one, replaced when
     * a new wait starts and set to null once unregistered.
     */
    public ConnectionReceiver connectionReceiver;

    /**
     * Anonymous subclass whose instance initializer adds the three WebAPI proxy actions that
     * ConnectionReceiver tells apart.
     */
    public final IntentFilter connectionIntentFilter = new IntentFilter() {
        {
            addAction("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnConnected");
            addAction("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnTemporaryDisconnected");
            addAction("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnDisconnected");
        }
    };

    public final int MSG_REGISTER_TIMEOUT = 201;

    /**
     * When this 15-second window ends, the handler only sets timedOut; nothing is reported until
     * DetectionListener next calls back.
     */
    public final int registerTimeoutMs = 15 * 1000;

    /**
     * Reset to false when connectVirtualServer starts a detection chain, set to true by
     * MSG_REGISTER_TIMEOUT; DetectionListener stops retrying once it is true.
     */
    public boolean timedOut;

    /**
     * Receives the outcome of connectDevice and connectDeviceStrict; expireTime is the value from
     * saveExpireInfo on success, -1 on failure, or 0 when a strict check rejects a zero expiry.
     */
    public interface RegisterResultCallback {
        /**
         * 処理の結果を通知するコールバック。
         *
         * @param code       {@link RegisterHelper.ResultCode#SUCCESS} : 成功/expireTime有効, {@link RegisterHelper.ResultCode#FAILED} : 失敗
         * @param expireTime 登録期限
         */
        void onResult(RegisterHelper.ResultCode code, long expireTime);
    }

    /**
     * コンストラクタ。
     *
     * @param context {@link Context} アプリケーションコンテキストを渡すこと。
     */
    public TelepathyConnectUtil(Context context) {
        this.context = context;
    }

    /**
     * @param srcContext {@link Context}
     * @return TelepathyConnectUtil
     */
    public synchronized static TelepathyConnectUtil getInstance(Context srcContext) {
        // The method is static synchronized, so concurrent first calls build one instance; later
        // calls ignore srcContext and return the existing one.
        if (null == instance) {
            instance = new TelepathyConnectUtil(srcContext);
        }

        return instance;
    }

    /**
     * True only for the three loopback attributes; null or any other attribute gives false.
     */
    public static boolean isLoopbackAttribute(ServerAttribute attribute) {
        if (attribute == null) {
            return false;
        }

        switch (attribute) {
            case LOOPBACK_DLNAPROXY:
            case LOOPBACK_WEBAPIPROXY:
            case LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY:
                return true;
            default:
                return false;
        }
    }

    public static boolean isLoopbackDevice(DeviceRecord record) {
        return isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(record));
    }

    /**
     * Telepathyのセッションを返す。
     * 取得できないときは-1。
     * 内部でcreateされていない場合はcreateする。
     */
    public long getSessionId() {
        // The manager is started on demand so that the handle can be read; an RpcCallException is
        // swallowed, leaving the result at -1.
        if (!RAManager.getInstance().ensureStarted()) {
            RAManager.getInstance().start5(context);
        }
        long id = -1;
        try {
            id = RAManager.getInstance().getAppHandle();
        } catch (RpcCallException e) {
        }

        return id;
    }

    /**
     * DLNAを接続する。
     */
    public final void connectDlna(final String deviceId) {
        // One callback per connect attempt, which sends the single result to every caller queued
        // for deviceId through notifyPendingCallbacks.
        DlnaProxy.ConnectCallback callback = new DlnaProxy.ConnectCallback() {
            @Override
            public void onError2(RAError error) {
                failPending(deviceId, error);
            }

            @Override
            public void onConnected(ConnectionType type) {
                notifyConnected(deviceId, type);
            }
        };

        // Callers must already be queued with addPendingDlnaCallback, because
        // notifyPendingCallbacks returns at once when nothing is queued for the id.
        DlnaProxy.getInstance().connect(deviceId, callback);
    }

    /**
     * 装置の検出を要求する。
     */
    public final void detectDevice(final String deviceId, final WebApiProxyClient.ConnectCallback callback) {
        // The listener retries detection itself; if IPAddressFormatException is thrown, it is
        // swallowed and the callback hears nothing.
        try {
            ((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper()
                    .detectDevice(deviceId, DETECT_TIMEOUT_MS, new DetectionListener(callback, deviceId));
        } catch (IPAddressFormatException e) {
        }
    }

    /**
     * Reads the device's virtual server info, starts detection for the first service's name, arms
     * the registration window, then reports onSuccess right away, so success means the request
     * went out, not that the device was found.
     */
    public final void connectVirtualServer(final String deviceId, final WebApiProxyClient.ConnectCallback callback) {
        WebApiProxyClient proxy = WebApiProxyClient.getInstance();
        proxy.getVirtualServerInfo(deviceId, null, new WebApiProxyClient.VirtualServerInfoCallback() {
            @Override
            public void onError2(RAError error) {
                if (callback == null) {
                    return;
                }
                callback.onError2(error);
            }

            @Override
            public void onVirtualServerInfo(WebAPIVirtualServerInfo info) {
                if (info == null) {
                    // A null info or an empty service list goes through this callback's own
                    // onError2, so the caller gets INVALID_ARGUMENT.
                    onError2(RAError.INVALID_ARGUMENT);
                    return;
                }
                List<WebAPIVirtualServiceInfo> vsInfoList = info.services;
                if (vsInfoList == null || vsInfoList.size() == 0) {
                    onError2(RAError.INVALID_ARGUMENT);
                    return;
                }

                // Only the first listed service is used, even if more exist.
                WebAPIVirtualServiceInfo vsInfo = vsInfoList.get(0);

                detectDevice(vsInfo.serviceName, callback);

                // Any earlier registration timeout is removed, so one 15-second window runs,
                // counted from this call.
                if (handler.hasMessages(MSG_REGISTER_TIMEOUT)) {
                    handler.removeMessages(MSG_REGISTER_TIMEOUT);
                }
                Message msg = new Message();
                msg.what = MSG_REGISTER_TIMEOUT;
                handler.sendMessageDelayed(msg, registerTimeoutMs);
                timedOut = false;

                // 登録リクエスト送信完了を返しておく。
                if (callback == null) {
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    public void connectDevice(String deviceId, RegisterResultCallback callback) {
        connectDeviceInternal(deviceId, callback, false);
    }

    /**
     * Stores the raw expireTime on the record, computes an absolute time from it with
     * addSecondsToNow, sets the record's expire date-time to the current clock, and queues an
     * asynchronous database update; returns the computed time, or -1 for a null record.
     */
    public final long saveExpireInfo(DeviceRecord record, long expireTime) {
        if (record == null) {
            return -1;
        }
        record.setRemoteAccessExpireTimeInMillis(expireTime);
        long expireDateTimeInMillis = RecordTimeUtil.addSecondsToNow(expireTime);
        record.setRemoteAccessExpireDateTimeInMillis(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());

        DeviceDbAccessor.getInstance().updateAsync(record);

        return expireDateTimeInMillis;
    }

    /**
     * Same as connectDevice, except that a zero or negative expiry from the DTCP status ends in
     * FAILED with 0 instead of being saved.
     */
    public void connectDeviceStrict(String deviceId, RegisterResultCallback callback) {
        connectDeviceInternal(deviceId, callback, true);
    }

    /**
     * Checks registration, starts the remote-access manager, then takes one of two paths: devices
     * with the TP_NEXTV_RA capability fetch an RA status, others need an available player, a
     * RegisterHelper run and a DTCP status request.
     */
    public final void connectDeviceInternal(final String uuid, final RegisterResultCallback callback, final boolean strictExpireCheck) {
        DeviceRecord record = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getRecord(uuid);
        // The failure is posted to the main-looper handler, so the callback runs later on the main
        // thread rather than inside this call.
        if (!record.isRemotePlayRegistered()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(RegisterHelper.ResultCode.FAILED, -1);
                }
            });
            return;
        }
        final String deviceId = record.getTelepathyDeviceId();

        if (!RAManager.getInstance().ensureStarted()) {
            RAManager.getInstance().start5(context);
        }

        final DeviceRecord finalRecord = record;
        // On this path the player check and RegisterHelper are skipped; the status expireTime goes
        // through saveExpireInfo and the callback is invoked directly from the status callback.
        if (record.getTelepathyDeviceCapabilityMap().containsKey(DeviceCapability.TP_NEXTV_RA)) {
            NexTvRaClient.StatusCallback statusCallback = new NexTvRaClient.StatusCallback() {
                @Override
                public void onStatusReceived(RaStatus status) {
                    long expire = status.expireTime;

                    long result = saveExpireInfo(finalRecord, expire);
                    callback.onResult(RegisterHelper.ResultCode.SUCCESS, result);
                }

                @Override
                public void onError2(RAError error) {
                    callback.onResult(RegisterHelper.ResultCode.FAILED, -1);
                }
            };

            NexTvRaClient.getInstance().fetchStatus(deviceId, statusCallback);
            return;
        }

        // 再生可能なプレーヤーがあるか確認を行う。
        PlayerSelector s = PlayerSelector.getInstance();
        // Only the exception matters here; the player that is found is not used.
        try {
            s.findAvailablePlayer(context, record.getUuid());
        } catch (PlayerSelector.NoPlayerAvailableException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(RegisterHelper.ResultCode.FAILED, -1);
                }
            });
            return;
        }

        final RegisterHelper registerHelper = new RegisterHelper(context);

        // Wraps the outer callback so that registerHelper is stopped before each DTCP-path result
        // is passed on.
        final RegisterResultCallback resultCallback = new RegisterResultCallback() {
            @Override
            public void onResult(RegisterHelper.ResultCode code, long expireTime) {
                registerHelper.stop();
                callback.onResult(code, expireTime);
            }
        };

        final DtcpManager manager = DtcpManager.getInstance();
        final DtcpManager.DtcpStatusCallback dtcpCallback = new DtcpManager.DtcpStatusCallback() {

            @Override
            public void onDtcpStatus(TimestampedFlag status) {
                boolean isRegistered = status.enabled;
                long expireInMillis = status.timestampMillis;

                // Negative values are clamped, so, for example, -5 and 0 both become 0: BDR
                // devices then report an EXPIRED cause, strict mode fails with 0, and non-strict
                // mode saves 0 and reports SUCCESS.
                if (expireInMillis < 0) {
                    expireInMillis = 0;
                }

                if (expireInMillis == 0) {
                    if (MajorDeviceType.BDR.equals(finalRecord.getDeviceType().getMajorType())) {
                        ActionLogManager.getInstance().reportExpireInfoError(
                                ActionLogUtil.ExpireInfoErrorCause.EXPIRED,
                                finalRecord,
                                isRegistered);
                    }
                    if (strictExpireCheck) {
                        resultCallback.onResult(RegisterHelper.ResultCode.FAILED, 0);
                        return;
                    }
                }

                long result = saveExpireInfo(finalRecord, expireInMillis);
                resultCallback.onResult(RegisterHelper.ResultCode.SUCCESS, result);
            }

            @Override
            public void onError2(RAError error) {
                // Only INVALID_EXPIRE_INFO on a BDR device is logged, always with registered set
                // to true; every error still ends in FAILED with -1.
                if (error == RAError.INVALID_EXPIRE_INFO) {
                    if (MajorDeviceType.BDR.equals(finalRecord.getDeviceType().getMajorType())) {
                        ActionLogManager.getInstance().reportExpireInfoError(
                                ActionLogUtil.ExpireInfoErrorCause.INVALID,
                                finalRecord,
                                true);
                    }
                }

                resultCallback.onResult(RegisterHelper.ResultCode.FAILED, -1);
            }
        };

        // DTCP status is requested for the telepathy device id only after registration succeeds;
        // any other registration code reports FAILED with -1.
        registerHelper.start(new RegisterHelper.ResultCallback() {
            @Override
            public void onResult(RegisterHelper.ResultCode code) {
                if (RegisterHelper.ResultCode.SUCCESS == code) {
                    String targetAppName = "DTCPTvsPlugin";
                    manager.requestDtcpStatus(deviceId, targetAppName, dtcpCallback);
                    return;
                }
                callback.onResult(RegisterHelper.ResultCode.FAILED, -1);
            }
        });
    }

    /**
     * Queues listener under uuid and returns whether a request was already queued; callers start
     * the status query only on false. Example: the first caller gets a new list and false, and a
     * second caller joins that list, arms a 20-second timeout with uuid as msg.obj, and gets true.
     */
    public final synchronized boolean addPendingDlnaCallback(String uuid, DlnaProxy.ConnectCallback listener) {
        boolean requestSent = false;
        List<DlnaProxy.ConnectCallback> listeners;

        if (pendingDlnaCallbacks.containsKey(uuid)) {
            // すでに接続要求が出されていた場合
            listeners = pendingDlnaCallbacks.get(uuid);

            Handler handler = this.handler;
            Message msg = handler.obtainMessage(MSG_DLNA_TIMEOUT, uuid);
            handler.sendMessageDelayed(msg, dlnaTimeoutMs);

            // Each joining caller arms another delayed timeout, so several can be pending for one
            // uuid.
            requestSent = true;
        } else {
            // 接続要求が出されていない場合
            listeners = new ArrayList<DlnaProxy.ConnectCallback>();
        }

        // The list allows duplicates, so a listener added twice is notified twice.
        listeners.add(listener);
        pendingDlnaCallbacks.put(uuid, listeners);

        // 接続要求が出されている場合trueが返る
        return requestSent;
    }

    /**
     * Sends error to every callback queued for deviceId and clears its queue.
     */
    public final void failPending(String deviceId, RAError error) {
        notifyPendingCallbacks(deviceId, null, error);
    }

    /**
     * First removes every DLNA timeout for this id, so a late timeout cannot fail the callers a
     * second time. A null error means success and sends type to each listener; the entry is then
     * removed so the next request starts fresh. Listeners run while the instance lock is held.
     */
    public final synchronized void notifyPendingCallbacks(String deviceId, ConnectionType type, RAError error) {
        if (handler.hasMessages(MSG_DLNA_TIMEOUT, deviceId)) {
            handler.removeMessages(MSG_DLNA_TIMEOUT, deviceId);
        }
        if (!pendingDlnaCallbacks.containsKey(deviceId)) {
            return;
        }

        List<DlnaProxy.ConnectCallback> listeners = pendingDlnaCallbacks.get(deviceId);
        for (DlnaProxy.ConnectCallback listener : listeners) {
            if (error == null) {
                listener.onConnected(type);
            } else {
                listener.onError2(error);
            }
        }

        pendingDlnaCallbacks.remove(deviceId);
    }

    /**
     * Reports success with the connection type to every callback queued for deviceId.
     */
    public final void notifyConnected(String deviceId, ConnectionType type) {
        notifyPendingCallbacks(deviceId, type, null);
    }

    /**
     * Runs on the main looper, so timeout handling and posted results reach callers on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DLNA_TIMEOUT: {
                    String uuid = (String) msg.obj;
                    failPending(uuid, RAError.TIMEOUT);
                    break;
                }
                case MSG_WEBAPI_TIMEOUT: {
                    // Reads the id from the bundle, where senders store the udn, and fails only
                    // the callbacks queued under it.
                    String uuid = msg.getData().getString(KEY_UUID);
                    if (pendingWebApiCallbacks.containsKey(uuid)) {
                        List<WebApiProxyClient.ConnectCallback> callbacks = pendingWebApiCallbacks.get(uuid);
                        for (WebApiProxyClient.ConnectCallback callback : callbacks) {
                            callback.onError2(RAError.TIMEOUT);
                        }
                        pendingWebApiCallbacks.remove(uuid);
                    }
                    // レシーバを登録解除する。
                    if (connectionReceiver != null) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
                        connectionReceiver = null;
                    }
                    break;
                }
                case MSG_REGISTER_TIMEOUT: {
                    // Only the flag changes here; DetectionListener reports TIMEOUT on its next
                    // onConnected.
                    timedOut = true;
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * DLNAの接続状態を確認し、必要なら接続する。
     * 接続要求中の場合は結果を待つ。
     *
     * @param deviceId 装置ID
     * @param callback 結果の通知先
     */
    public final void checkDlnaConnection(final String deviceId, final DlnaProxy.ConnectCallback callback) {
        DlnaProxy proxy = DlnaProxy.getInstance();

        DlnaProxy.ConnectionStatesCallback innerCallback = new DlnaProxy.ConnectionStatesCallback() {
            @Override
            public void onConnectionStates(List<ConnectionInfo> states) {
                for (ConnectionInfo state : states) {
                    // Only entries whose address equals deviceId are checked; CONNECTED settles
                    // the queue at once.
                    if (state.address.equals(deviceId)) {
                        switch (state.stage) {
                            case CONNECTED: {
                                notifyConnected(deviceId, state.type);
                                return;
                            }
                            // A connect is already in progress, so the queued callbacks are left
                            // waiting.
                            case CONNECTING: {
                                return;
                            }
                            case DISCONNECTED:
                            case CLOSING: {
                                connectDlna(deviceId);
                                return;
                            }
                            default: {
                                // Unknown stages move on to the next entry; when no entry decides,
                                // the loop ends and a connect is started.
                                continue;
                            }
                        }
                    }
                }

                connectDlna(deviceId);
            }

            @Override
            public void onError2(RAError error) {
                failPending(deviceId, error);
            }
        };

        boolean pending = addPendingDlnaCallback(deviceId, callback);
        if (!pending) {
            proxy.getConnectionStatesFor(deviceId, innerCallback);
        }
    }

    /**
     * A null callback does nothing. Below Android Q, a missing READ_PHONE_STATE permission gives
     * SYSTEM_PERMISSION_ERROR, and a null or empty id gives UNDEFINED, before any proxy call.
     */
    public void connectDlnaChecked(final String deviceId, final DlnaProxy.ConnectCallback callback) {
        if (callback == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                callback.onError2(RAError.SYSTEM_PERMISSION_ERROR);
                return;
            }
        }

        if (deviceId == null || deviceId.equals("")) {
            callback.onError2(RAError.UNDEFINED);
            return;
        }

        checkDlnaConnection(deviceId, callback);
    }

    /**
     * Same checks as connectDlnaChecked; udn itself is not validated.
     */
    public void connectWebApiChecked(final String deviceId, final String udn, final WebApiProxyClient.ConnectCallback callback) {

        if (callback == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                callback.onError2(RAError.SYSTEM_PERMISSION_ERROR);
                return;
            }
        }

        if (deviceId == null || deviceId.equals("")) {
            callback.onError2(RAError.UNDEFINED);
            return;
        }

        requestWebApiConnection(deviceId, udn, callback);
    }

    /**
     * Asks the proxy for the P2P connection info of udn; ConnectStatusListener picks the next step
     * from its state.
     */
    public final void requestWebApiConnection(final String uuid, final String udn, final WebApiProxyClient.ConnectCallback callback) {
        final WebApiProxyClient proxy = WebApiProxyClient.getInstance();

        final WebApiProxyClient.ConnectionInfoCallback innerCallback = new ConnectStatusListener(callback, udn, proxy, uuid);

        proxy.getConnectionInfo(udn, innerCallback);
    }

    /**
     * Reads the server list; ServerInfoListener creates a virtual server when there is none, then
     * moves on to connectVirtualServer.
     */
    public final void connectWebApi(final String uuid, final WebApiProxyClient.ConnectCallback callback) {
        final WebApiProxyClient proxy = WebApiProxyClient.getInstance();
        final WebApiProxyClient.ServerListCallback innerCallback = new ServerInfoListener(callback, proxy, uuid);
        proxy.getServerList(uuid, innerCallback);
    }

    /**
     * Requests a disconnect and ignores both the success and the error result.
     */
    public static void disconnectWebApi(String uuid) {
        WebApiProxyClient proxy = WebApiProxyClient.getInstance();
        proxy.disconnect(uuid, new WebApiProxyClient.DisconnectCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError2(RAError error) {
            }
        });
    }

    /**
     * Requests a DLNA disconnect and ignores both the success and the error result.
     */
    public static void disconnectDlna(String uuid) {
        DlnaProxy proxy = DlnaProxy.getInstance();
        proxy.disconnect(uuid, new DlnaProxy.DisconnectCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError2(RAError error) {
            }
        });
    }

    /**
     * WebAPI Proxyの接続イベントを待ち受けるレシーバ。
     */
    public class ConnectionReceiver extends BroadcastReceiver {

        /**
         * The udn whose broadcasts this receiver acts on; events for other udns are ignored.
         */
        public final String udn;

        public ConnectionReceiver(String udn) {
            this.udn = udn;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a UDN extra are ignored whatever their action.
            String action = intent.getAction();
            String receivedUdn = intent.getStringExtra("com.draratro.tvsideview.remoteaccess.WebAPIProxy.UDN");
            if (receivedUdn != null) {
                // On connect, the timeout is cancelled, the receiver is unregistered, and
                // connectWebApi is run again for each callback queued under udn.
                if ("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnConnected".equals(action)) {
                    if (receivedUdn.equals(udn)) {
                        // removeMessages with just the code clears every pending WebAPI timeout,
                        // whatever udn it carries.
                        if (handler.hasMessages(MSG_WEBAPI_TIMEOUT)) {
                            handler.removeMessages(MSG_WEBAPI_TIMEOUT);
                        }
                        if (connectionReceiver != null) {
                            LocalBroadcastManager.getInstance(TelepathyConnectUtil.this.context).unregisterReceiver(connectionReceiver);
                            connectionReceiver = null;
                        }
                        if (pendingWebApiCallbacks.containsKey(udn)) {
                            for (WebApiProxyClient.ConnectCallback callback : pendingWebApiCallbacks.get(udn)) {
                                connectWebApi(udn, callback);
                            }
                            pendingWebApiCallbacks.remove(udn);
                            return;
                        }
                    }
                } else if ("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnTemporaryDisconnected".equals(action)) {
                    // A temporary disconnect restarts the 20-second window and keeps the receiver
                    // and queue; for example, one at 15 seconds into a wait moves the deadline to
                    // 35 seconds.
                    if (receivedUdn.equals(udn)) {
                        if (handler.hasMessages(MSG_WEBAPI_TIMEOUT)) {
                            handler.removeMessages(MSG_WEBAPI_TIMEOUT);
                        }
                        Message msg = new Message();
                        msg.what = MSG_WEBAPI_TIMEOUT;
                        Bundle b = new Bundle();
                        b.putString(KEY_UUID, udn);
                        msg.setData(b);
                        handler.sendMessageDelayed(msg, webApiTimeoutMs);
                        return;
                    }
                } else if ("com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnDisconnected".equals(action)
                        && receivedUdn.equals(udn)) {
                    // On a full disconnect, the timeout and receiver are cleared and each queued
                    // callback gets FATAL.
                    if (handler.hasMessages(MSG_WEBAPI_TIMEOUT)) {
                        handler.removeMessages(MSG_WEBAPI_TIMEOUT);
                    }
                    if (connectionReceiver != null) {
                        LocalBroadcastManager.getInstance(TelepathyConnectUtil.this.context).unregisterReceiver(connectionReceiver);
                        connectionReceiver = null;
                    }
                    if (pendingWebApiCallbacks.containsKey(udn)) {
                        for (WebApiProxyClient.ConnectCallback callback : pendingWebApiCallbacks.get(udn)) {
                            callback.onError2(RAError.FATAL);
                        }
                        pendingWebApiCallbacks.remove(udn);
                    }
                }
            }
        }
    }

    /**
     * Chooses the WebAPI step from the P2P state of udn: connect onward, reconnect, disconnect
     * then reconnect, wait for a broadcast, or fail.
     */
    private class ConnectStatusListener implements WebApiProxyClient.ConnectionInfoCallback {

        final WebApiProxyClient.ConnectCallback callback;

        final String udn;

        final WebApiProxyClient client;

        final String uuid;

        public ConnectStatusListener(WebApiProxyClient.ConnectCallback callback, String udn, WebApiProxyClient client, String uuid) {
            this.callback = callback;
            this.udn = udn;
            this.client = client;
            this.uuid = uuid;
        }

        @Override
        public void onConnectionInfo(P2pConnectionInfo info) {
            // Missing info is handled like NOT_CONNECTED.
            if (info == null) {
                reconnect();
                return;
            }
            switch (info.connectState) {
                case CONNECTED:
                    // 接続済みならそのまま接続要求を飛ばす
                    connectWebApi(udn, callback);
                    return;
                case NOT_CONNECTED:
                    // 非接続状態で接続要求を飛ばす
                    reconnect();
                    return;
                case DISCONNECTED:
                    // 切断処理中は切断処理後に接続要求をする
                    client.disconnect(udn, new ReconnectAfterDisconnectCallback(ConnectStatusListener.this));
                    return;
                case SETUP:
                case RESETUP:
                case TERMINATING: {
                    // 接続処理が完了していなかったり終了中の場合はconnectリクエストを送らないようにする。
                    // レシーバーを登録して、
                    // イベントを待ってから接続リクエストを送る。
                    if (callback != null) {
                        // Callbacks join the queue for udn; a null callback is not queued, but the
                        // receiver and timeout are still set up.
                        List<WebApiProxyClient.ConnectCallback> pendingCallbacks;
                        if (pendingWebApiCallbacks.containsKey(udn)) {
                            pendingCallbacks = pendingWebApiCallbacks.get(udn);
                        } else {
                            pendingCallbacks = new ArrayList<WebApiProxyClient.ConnectCallback>();
                        }
                        pendingCallbacks.add(callback);
                        pendingWebApiCallbacks.put(udn, pendingCallbacks);
                    }
                    // onConnectedレシーバを作って登録しておく
                    if (connectionReceiver != null) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
                    }
                    connectionReceiver = new ConnectionReceiver(udn);

                    LocalBroadcastManager.getInstance(context).registerReceiver(connectionReceiver, connectionIntentFilter);
                    // 一定時間後に来なかったらタイムアウトになるメッセージを送っておく。
                    Message msg = new Message();
                    msg.what = MSG_WEBAPI_TIMEOUT;
                    Bundle b = new Bundle();
                    b.putString(KEY_UUID, udn);
                    msg.setData(b);
                    // Earlier WebAPI timeouts are not removed here, so one queued for another udn
                    // can still fire.
                    handler.sendMessageDelayed(msg, webApiTimeoutMs);
                    return;
                }
                case ERROR: {
                    // ERROR goes through this listener's own onError2, so a null callback hears
                    // nothing.
                    onError2(RAError.FATAL);
                    return;
                }
                // Any other state ends here without reporting to the callback.
                default:
                    return;
            }
        }

        @Override
        public void onError2(RAError error) {
            if (callback == null) {
                return;
            }
            callback.onError2(error);
        }

        /**
         * P2Pの切断処理完了後に再接続処理を要求する。
         */
        private class ReconnectAfterDisconnectCallback implements WebApiProxyClient.DisconnectCallback {

            /**
             * Outer listener whose reconnect runs once the disconnect completes.
             */
            private final ConnectStatusListener parent;

            public ReconnectAfterDisconnectCallback(ConnectStatusListener parent) {
                this.parent = parent;
            }

            @Override
            public void onSuccess() {
                // The P2P connection is rebuilt only after the disconnect finishes.
                parent.reconnect();
            }

            @Override
            public void onError2(RAError error) {
                if (parent.callback == null) {
                    return;
                }
                parent.callback.onError2(error);
            }
        }

        /**
         * Connects uuid to udn; on success, ConnectStateCallback continues with connectWebApi
         * keyed by udn.
         */
        private void reconnect() {
            client.connect(uuid, udn, new ConnectStateCallback(this));
        }

        private class ConnectStateCallback implements WebApiProxyClient.ConnectCallback {

            private final ConnectStatusListener parent;

            public ConnectStateCallback(ConnectStatusListener parent) {
                this.parent = parent;
            }

            @Override
            public void onSuccess() {
                // Continues with the outer listener's udn and callback, so the server-list step is
                // keyed by udn.
                connectWebApi(udn, callback);
            }

            @Override
            public void onError2(RAError error) {
                if (parent.callback == null) {
                    return;
                }
                parent.callback.onError2(error);
            }
        }
    }

    /**
     * Chooses between creating a virtual server and going straight to connectVirtualServer, based
     * on the server count.
     */
    private class ServerInfoListener implements WebApiProxyClient.ServerListCallback {

        final WebApiProxyClient.ConnectCallback callback;

        final WebApiProxyClient client;

        final String uuid;

        public ServerInfoListener(WebApiProxyClient.ConnectCallback callback, WebApiProxyClient client, String uuid) {
            this.callback = callback;
            this.client = client;
            this.uuid = uuid;
        }

        @Override
        public void onServerList(ServerList info) {
            // With no servers, one is created first, and ConnectStepCallback continues only after
            // creation succeeds.
            if (info.count == 0) {
                client.createVirtualServer(uuid, null, new ConnectStepCallback(this));
                return;
            }

            connectVirtualServer(uuid, callback);
        }

        @Override
        public void onError2(RAError error) {
            if (callback == null) {
                return;
            }
            callback.onError2(error);
        }

        private class ConnectStepCallback implements WebApiProxyClient.VirtualServerCallback {

            private final ServerInfoListener parent;

            public ConnectStepCallback(ServerInfoListener parent) {
                this.parent = parent;
            }

            @Override
            public void onSuccess() {
                connectVirtualServer(uuid, callback);
            }

            @Override
            public void onError2(RAError error) {
                if (parent.callback == null) {
                    return;
                }
                parent.callback.onError2(error);
            }
        }
    }

    /**
     * Handles detection results for the chain started by connectVirtualServer; it retries
     * detection until the registration window has ended.
     */
    private class DetectionListener implements DeviceDetectionAssistant.ConnectionCallback {

        private final WebApiProxyClient.ConnectCallback callback;

        private final String uuid;

        public DetectionListener(WebApiProxyClient.ConnectCallback callback, String uuid) {
            this.callback = callback;
            this.uuid = uuid;
        }

        @Override
        public void onConnected() {
            // Once the registration window has ended, the callback gets TIMEOUT and no further
            // retry is scheduled.
            if (timedOut) {
                if (callback == null) {
                    return;
                }
                callback.onError2(RAError.TIMEOUT);
                return;
            }

            // Otherwise another detection is scheduled after RETRY_DELAY_MS through
            // RetryConnectRunnable.
            handler.postDelayed(new RetryConnectRunnable(this), RETRY_DELAY_MS);
        }

        @Override
        public void onRecordFound(DeviceRecord record) {
            // Finding the record cancels the registration timeout, so timedOut stays false for
            // this window.
            if (handler.hasMessages(MSG_REGISTER_TIMEOUT)) {
                handler.removeMessages(MSG_REGISTER_TIMEOUT);
            }
        }


        /**
         * Not-found and canceled results are ignored, so detection stops without notifying the
         * callback.
         */
        @Override
        public void onNotFound() {
        }

        @Override
        public void onCanceled() {
        }

        private class RetryConnectRunnable implements Runnable {

            /**
             * Supplies the uuid and callback that the retried detection reuses.
             */
            private final DetectionListener parent;

            public RetryConnectRunnable(DetectionListener parent) {
                this.parent = parent;
            }

            @Override
            public void run() {
                // 検出を再試行する
                detectDevice(parent.uuid, parent.callback);
            }
        }
    }

}

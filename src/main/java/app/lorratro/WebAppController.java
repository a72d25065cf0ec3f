/*
 * Keeps one connected device's BroadcastLink session and web-app state, and passes open, close,
 * message and error events to the UI through optional callbacks. connectDevice records the device
 * ID, fetches the broadcast type, starts a polling loop and registers a command-result listener;
 * stopSession undoes each step and clears the ID. Every device call goes through getScalarClient,
 * which returns null whenever no device is set, so calls made while disconnected do nothing.
 * Polling is a small state machine: each subscription response posts pollRunnable again, and from
 * the STOPPED stage it also starts event listening and re-subscribes shortly before the server
 * timeout.
 */
package app.lorratro;

import app.callbacks.ResponseListener;
import app.callbacks.SessionCallback;
import app.model2.BroadcastInfo;
import app.model2.EventPopup;
import app.model2.TimeoutConfig;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.ircc.IrccResult;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.scalar.ImplLorraTro;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.util.CommonAppInterface;

import listener.ClientListener;

import java.util.List;
import java.util.Objects;

/**
 * 1つのデバイスについて、BroadcastLinkのWebアプリを制御します。
 * 現在実行中のWebアプリ情報を保持し、設定された{@link WebAppCallback}を呼び出すことによってUI側と連携します。
 * メッセージを受け取るための{@link MessageCallback}の登録/解除についても、ここで行います。
 */
public class WebAppController {
    /**
     * WebAppの現在の開閉状態を通知するためのコールバックです。
     */
    public interface WebAppCallback {
        /**
         * WebAppが開いた時に呼ばれます。
         */
        void onWebAppOpened();

        /**
         * WebAppが閉じた時に呼ばれます。
         */
        void onWebAppClosed();

        /**
         * エラーが発生した時に呼ばれます。
         */
        void onWebAppError(StatusCode code);
    }

    /**
     * BroadcastLinkのメッセージを受け取るためのコールバックです。
     */
    public interface MessageCallback {
        /**
         * メッセージを受け取った時に呼ばれます。
         */
        void onMessage(String msgText);
    }
    
    public static final String TAG = "b";

    /** ポーリングの段階を示す定数. */
    public static final int STATE_IDLE         = 0;
    
    /**
     * Each run of pollRunnable advances the stage one step, IDLE to POLLING to WAITING to STOPPED,
     * and STOPPED then repeats.
     */
    public static final int STATE_POLLING      = 1;
    
    public static final int STATE_WAITING      = 2;
    
    public static final int STATE_STOPPED      = 3;

    /** 現在のポーリングの段階. */
    public static int state;

    /** 購読の有効期限より何秒早く再購読するか. */
    public static final int RETRY_DELAY_SECONDS = 10;

    /** Webアプリ通知のインテント用の定数. */
    public static final String WEBAPP_NOTIFICATION_ACTION = "com.draratro.tvsideview.common.lorratro.ACTION_WEBAPP_NOTIFICATION";
    public static final String KEY_WEBAPP_INFO = "lorraTro_webapp_info";
    public static final String KEY_SERVER_DEVICE_ID = "lorraTro_server_device_id";

    /** dボタンのキー名. */
    public static final String DDATA_KEY_NAME = "Ddata";
    
    public final Context context;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so
     * pollRunnable and every delayed re-subscription run on that thread.
     */
    public final Handler handler;
    /**
     * Both callbacks are optional and checked for null before each use.
     */
    public MessageCallback messageCallback;
    public WebAppCallback webAppCallback;
    
    /**
     * The only marker of a live session: getScalarClient, subscription responses and the error
     * handlers all depend on it being non-null.
     */
    public String deviceId;

    /**
     * Holds the app currently treated as open; a second open request while this is set goes to
     * pendingWebAppInfo through queueWebAppInfo.
     */
    public BLWebAppInfo currentWebAppInfo;
    public BLWebAppInfo pendingWebAppInfo;
    
    /**
     * While true, open events are stored directly as the current app instead of raising a
     * notification.
     */
    public boolean suspended;

    /**
     * Stays null until the status request made in subscribeBroadcastType answers, so until then
     * getBroadcastType reports UNDEFINED.
     */
    public BroadcastInfo broadcastInfo;
    
    public WebAppController(Context context) {
        this.currentWebAppInfo = null;
        this.pendingWebAppInfo = null;
        this.suspended = false;
        this.broadcastInfo = null;

        // The application context outlives any activity, and later code casts it to
        // TvSideViewApplication and CommonAppInterface.
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        this.messageCallback = null;
        this.webAppCallback = null;
        this.deviceId = null;
    }

    /**
     * 選択されたデバイスでBroadcastLinkサブセッションを開始します。
     * @param deviceId 接続デバイスのID
     */
    public void connectDevice(String deviceId) {
        // The record is looked up only to read its server attribute; the connection itself is made
        // later through getScalarClient.
        final DeviceRecord dr = ((TvSideViewApplication)context.getApplicationContext())
                .getRemoteClientManager()
                .getRecord(deviceId);
        final ServerAttribute attr = DeviceRecordUtils.getServerAttribute(dr);
        // Loopback devices are ignored entirely, so no existing session is stopped for them.
        if (TelepathyConnectUtil.isLoopbackAttribute(attr)) {
            return;
        }

        // Connecting the same ID again is a no-op; a different ID first tears down the old
        // session, so only one device is served at a time.
        if (this.deviceId != null) {
            if (this.deviceId.equals(deviceId)) {
                // 既に同じデバイスに接続済み
                return;
            }
            stopSession();
        }
        
        /* デバイス情報 */
        this.deviceId = deviceId;
        /* WebApp情報をリセット */
        currentWebAppInfo = null;
        pendingWebAppInfo = null;
        broadcastInfo = null;
        
        // These three calls must follow the assignment of deviceId, because each gets its client
        // through getScalarClient, which returns null without an ID.
        subscribeBroadcastType();
        
        /* ポーリング開始 */
        startPolling();
        
        registerStatusCallback();
    }

    /**
     * BroadcastLinkのサブセッションを切断します。
     * @param deviceId 切断するデバイスのID
     */
    public void disconnectDevice(String deviceId) {
        // Only the connected device can be disconnected; with no device set, stopSession still
        // runs, which just clears already-empty state.
        if (this.deviceId != null && !this.deviceId.equals(deviceId)) {
            return;
        }
        stopSession();
    }

    /**
     * BroadcastLink接続が切断された時に必要な処理を行います。
     */
    public final void stopSession() {
        // Removing queued runs stops the polling loop from firing again, including a delayed
        // re-subscription.
        handler.removeCallbacks(pollRunnable);
        unregisterStatusCallback();
        unregisterCallbacks();
        // Runs before deviceId is cleared because it needs the client; its response arrives after
        // the ID is null and so posts no further polling.
        subscribeWebAppStatus(false);
        /* 接続情報を破棄 */
        deviceId = null;
        /* WebApp情報をリセット */
        resetWebAppInfo();
    }
    
    /**
     * BroadcastLinkの放送方式を取得します。
     */
    public final void subscribeBroadcastType() {
        // With no client no request is sent, so broadcastInfo stays null and getBroadcastType
        // stays UNDEFINED.
        final ScalarClient client = getScalarClient();
        if (client == null) {
            return;
        }

        /* コールバックを作成 */
        SessionCallback callback = new SessionCallback() {
            @Override 
            public void onSession(BroadcastInfo result) {
                final String broadcastType = result.broadcastType;
                
                /* プロパティ(放送方式)を保持 */
                broadcastInfo = result;
                
            }
            // The same status handling appears in every request in this class: status 403 drops
            // the whole client connection, and status 16 asks the connection helper to remove the
            // device, only while one is still set.
            @Override
            public void handleStatus(int status, String error) {
                if (status == 403) {
                    disconnectClient();
                    return;
                }
                if (status == 16 && deviceId != null) {
                    ((TvSideViewApplication)context.getApplicationContext())
                        .getConnectionHelper()
                        .removeDevice(deviceId);
                }
            }
        };

        /* プロパティ(放送方式)を取得 */
        client.getLorraTro().requestStatus(callback);
    }
    
    /**
     * BroadcastLinkのポーリングを開始します。
     */
    public final void startPolling() {
        // The stage is static, so it is shared by every instance of this class; restarting always
        // begins again from IDLE.
        state = STATE_IDLE;
        handler.removeCallbacks(pollRunnable);
        // Clearing queued runs before posting keeps at most one polling chain alive.
        handler.post(pollRunnable);
    }

    /**
     * ポーリングの段階に応じて購読を進めます。
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from IDLE: run 1 subscribes with false and moves to POLLING; its response
            // posts at once, and run 2 subscribes with true and moves to WAITING; run 3 starts
            // event listening, subscribes with true and moves to STOPPED; after that each response
            // schedules another STOPPED run shortly before the timeout.
            switch (state) {
                case STATE_IDLE:
                    state = STATE_POLLING;
                    subscribeWebAppStatus(false);
                    break;
                case STATE_POLLING:
                    state = STATE_WAITING;
                    subscribeWebAppStatus(true);
                    break;
                case STATE_WAITING:
                    state = STATE_STOPPED;
                    subscribeEvents();
                    subscribeWebAppStatus(true);
                    break;
                case STATE_STOPPED:
                    subscribeWebAppStatus(true);
                    break;
            }
        }
    };
    
    /**
     * BroadcastLinkのWebApp状態の購読を設定し、応答に応じて次のポーリングを予約します。
     */
    public final void subscribeWebAppStatus(boolean mode) {
        // Returns before sending when there is no client, so the polling chain ends, because only
        // a response posts the next run.
        final ScalarClient client = getScalarClient();
        if (client == null) {
            return;
        }
        
        /* コールバックを作成 */
        ResponseListener listener = new ResponseListener() {
            @Override 
            public void onResponse(TimeoutConfig result) {
                TimeoutConfig timeoutConfig = result;
                
                // A response that arrives after stopSession cleared the device ID ends the chain
                // rather than posting another run.
                if (getDeviceId() == null) {
                    return;
                }

                // Re-subscribes ten seconds before the server's timeout: timeoutSec 60 gives 50
                // and a 50000 ms delay, while timeoutSec 5 gives -5, raised to 0 so it runs at
                // once.
                if (state == STATE_STOPPED) {
                    /* 一定時間後に起動 */
                    int delay = timeoutConfig.timeoutSec - RETRY_DELAY_SECONDS;
                    if (delay < 0) {
                        delay = 0;
                    }
                    handler.postDelayed(pollRunnable, delay * 1000);
                } else {
                    /* すぐに起動 */
                    handler.post(pollRunnable);
                }
            }

            @Override
            public void handleStatus(int status, String error) {
                if (status == 403) {
                    disconnectClient();
                    return;
                }
                if (status == 16 && deviceId != null) {
                    ((TvSideViewApplication) context.getApplicationContext())
                            .getConnectionHelper()
                            .removeDevice(deviceId);
                }
            }
        };
        
        // The mode flag is false only for the first subscription from IDLE and for the one sent by
        // stopSession.
        client.getLorraTro().setLorraTro(mode, listener);
    }

    /**
     * BroadcastLinkのイベントの受信を試みます(Open, Close, Message).
     */
    public final void subscribeEvents() {
        // Entered once per polling pass, on the move from WAITING to STOPPED.
        final ScalarClient client = getScalarClient();
        if (client == null) {
            return;
        }

        /* コールバックを作成 */
        ImplLorraTro.BroadcastListener listener = new ImplLorraTro.BroadcastListener() {
            @Override
            public void onBroadcast(EventPopup result) {
                final String eventName = result.eventName;

                // The event is still processed after this branch; only the listener registration
                // is dropped.
                if (!hasDeviceId()) {
                    unregisterCallbacks();
                }
                
                // The raw event name is mapped to Open, Close or Message; other names are ignored.
                switch (ImplLorraTro.EventName.getEventName(result.eventName)) {
                    case Open:
                        final BLWebAppInfo webAppInfo = new BLWebAppInfo(result.url,
                                        result.title, result.desc, result.isAutoOpen);
                        handleWebAppOpen(webAppInfo);
                        break;
                    case Close:
                        // Close handling depends on the broadcast type: ARIB only reports closed,
                        // ISDBG reports opened then closed, and UNDEFINED or other types change
                        // nothing.
                        switch (getBroadcastType()) {
                            case ARIB:
                                clearWebAppInfo();
                                break;
                            case ISDBG:
                                resetWebAppInfo();
                                break;
                            default:
                        }
                        break;
                    case Message:
                        // Read into a local once, so the null check and the call see the same
                        // callback even if it is replaced during the call.
                        MessageCallback cb = messageCallback;
                        if (cb != null) {
                            cb.onMessage(result.message);
                        }
                        break;
                    default:
                }
            }
            
            @Override
            public void onError(int errorCode) {
                // Codes 40001 and 40003 return at once, as does 403 after disconnecting; any other
                // code restarts polling from IDLE, which starts listening again at the STOPPED
                // step.
                switch (errorCode) {
                    case 40001:
                        return;
                    case 40003:
                        return;
                    default:
                        if (errorCode == 403) {
                            disconnectClient();
                            return;
                        }
                        if (errorCode == 16 && deviceId != null) {
                            ((TvSideViewApplication) context.getApplicationContext())
                                    .getConnectionHelper()
                                    .removeDevice(deviceId);
                        }
                }
                startPolling();
            }
        };
        
        client.getLorraTro().startListening(listener);
    }

    /**
     * dボタンを押します。
     */
    public void pressDataButton() {
        final ScalarClient client = getScalarClient();
        if (client != null) {
            // Sends a single HIT of the Ddata key; nothing is sent when no device is connected.
            client.sendKey(DDATA_KEY_NAME, Control.HIT, 1);
        }
    }

    /**
     * Webアプリにメッセージを送ります。
     */
    public void sendMessage(String message) {
        final ScalarClient client = getScalarClient();
        if (client == null) {
            return;
        }

        /* コールバックを作成 */
        ClientListener listener = new ClientListener() {
            @Override
            public void onSuccess() {
                // 何もしない
            }

            @Override
            public void handleStatus(int status, String error) {
                if (status == 403) {
                    disconnectClient();
                    return;
                }
                if (status == 16 && deviceId != null) {
                    ((TvSideViewApplication) context.getApplicationContext())
                            .getConnectionHelper()
                            .removeDevice(deviceId);
                }
            }
        };

        // The message text is sent through the client's subscribeEvent call, and only failures are
        // handled.
        client.getLorraTro().subscribeEvent(message, listener);
    }

    /**
     * WebAppを開く命令を受け取った時に呼び出されます。
     * フォアグラウンドで中断されていなければ通知を出し、そうでなければ実行中のWebアプリ情報として保持します。
     */
    public final void handleWebAppOpen(BLWebAppInfo webAppInfo) {
        /* 前回と同じURLの場合は何もしない */
        if (currentWebAppInfo != null && currentWebAppInfo.getUrl().equals(webAppInfo.getUrl())) {
            // A repeated open for the URL already running is ignored, so servers that resend the
            // same event do not cause repeat notifications.
            return;
        }

        /* ポータルページは無視する */

        if (WebAppUrlFilter.isPortalPage(webAppInfo.getUrl(), webAppInfo.getDescription())) {
            // A match on either the portal URL or the portal description text is enough to drop
            // the event.
            return;
        }

        /* フォアグラウンドで中断されていなければ通知を出す */

        if (!suspended && isAppInForeground()) {
            /* 実行中のWebアプリがなければ自動で開く */
            if (currentWebAppInfo == null) {
                // The first app opened while nothing is running is marked to open without user
                // action.
                webAppInfo.setToAutoOpen();
            }

            try {
                // The application object must implement CommonAppInterface; it builds the intent
                // from the app info and the device ID.
                final Intent notifyIntent = ((CommonAppInterface) context).
                        getIntentProgressNotification(webAppInfo, deviceId);
                notifyIntent.setPackage(context.getPackageName());
                context.startService(notifyIntent);
            } catch (IllegalStateException e) {
                // startService can throw IllegalStateException; the notification is then skipped
                // and no app info is stored.
                return;
            }

        } else {
            // When suspended or in the background the app becomes current directly, which clears
            // any pending app and fires onWebAppOpened; the notification path above does not
            // change currentWebAppInfo.
            setCurrentWebAppInfo(webAppInfo);
        }
    }
    
    /**
     * アプリがフォアグラウンドにあるかチェックします。
     */
    public final boolean isAppInForeground() {
        final ActivityManager activityManager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A null list from the system is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
        if (apps != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : apps) {
                // Only a process named exactly like the package, at IMPORTANCE_FOREGROUND, counts;
                // visible or service importance returns false.
                if (appInfo.processName.equals(context.getPackageName()) &&
                        appInfo.importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 接続中のデバイスIDを保持しているかチェックします。
     */
    public boolean hasDeviceId() {
        return this.deviceId != null;
    }
    
    /**
     * {@link WebAppCallback}を保持しているかチェックします。
     */
    public boolean hasWebAppCallback() {
        return this.webAppCallback != null;
    }
    
    /**
     * スカラークライアントの接続を切断します。
     */
    public final void disconnectClient() {
        // Closes the whole client connection, not just this subscription; used for status 403 and
        // Forbidden results.
        final ScalarClient client = getScalarClient();
        if (client != null) {
            client.disconnect();
        }
    }
    
    /**
     * コマンド結果のリスナの登録を外します。
     */
    public final void unregisterStatusCallback() {
        ScalarClient client = getScalarClient();
        if (client != null) {
            // Must use the same statusCallback instance that registerStatusCallback added, so the
            // client can match it for removal.
            client.removeListener(statusCallback);
        }
    }
    
    /**
     * コマンド結果のリスナを登録します。
     */
    public final void registerStatusCallback() {
        ScalarClient client = getScalarClient();
        if (client != null) {
            client.addListener(statusCallback);
        }
    }
    
    /**
     * {@link MessageCallback}を解除します。
     */
    public void clearMessageCallback() {
        if (messageCallback != null) {
            messageCallback = null;
        }
    }
    
    /**
     * {@link WebAppCallback}を解除します。
     */
    public void clearWebAppCallback() {
        if (webAppCallback != null) {
            webAppCallback = null;
        }
    }
    
    /* Removes all callbacks from event subscription. */
    public final void unregisterCallbacks() {
        ScalarClient client = getScalarClient();
        if (client == null) {
            return;
        }
        // Stops the event listener started in subscribeEvents.
        client.getLorraTro().stopListening();
    }
    
    /**
     * Used on stopSession and on ISDBG close events.
     */
    public final void resetWebAppInfo() {
        /* WebApp情報をリセット */
        currentWebAppInfo = null;
        pendingWebAppInfo = null;

        /* 通知 */
        if (webAppCallback != null) {
            // Fires onWebAppOpened and then onWebAppClosed, in that order.
            webAppCallback.onWebAppOpened();
            webAppCallback.onWebAppClosed();
        }
    }
    
    /**
     * Same reset as resetWebAppInfo but fires only onWebAppClosed; used for ARIB close events.
     */
    public final void clearWebAppInfo() {
        /* WebApp情報をリセット */
        currentWebAppInfo = null;
        pendingWebAppInfo = null;
        
        /* 通知 */
        if (webAppCallback != null) {
            webAppCallback.onWebAppClosed();
        }
    }
    
    /**
     * BroadcastLinkのコマンドエラーをチェックします。
     */
    public class StatusCallback implements IrccResultListener
    {
        @Override 
        public void onResult(IrccResult result) {
            Objects.toString(result.status);

            // Any non-OK status is reported to the UI, and a Forbidden result also drops the
            // client connection before the report.
            if (!StatusCode.OK.equals(result.status)) {
                if (result.status == StatusCode.Forbidden) {
                    disconnectClient();
                }

                if (webAppCallback != null) {
                    webAppCallback.onWebAppError(result.status);
                }
            }
        }
    }
    
    /**
     * A single instance, so registration and removal refer to the same listener object.
     */
    public final StatusCallback statusCallback = new StatusCallback();
    
    /**
     * Maps the stored type string through ImplLorraTro.BroadcastType.getType; UNDEFINED when no
     * status has been received.
     */
    public ImplLorraTro.BroadcastType getBroadcastType() {
        if (broadcastInfo == null) {
            return ImplLorraTro.BroadcastType.UNDEFINED;
        }
        return ImplLorraTro.BroadcastType.getType(broadcastInfo.broadcastType);
    }

    public String getDeviceId() {
        return deviceId;
    }
    
    public void setMessageCallback(MessageCallback cb) {
        this.messageCallback = cb;
    }
    
    public void setWebAppCallback(WebAppCallback cb) {
        this.webAppCallback = cb;
    }
    
    public BLWebAppInfo getCurrentWebAppInfo() {
        return currentWebAppInfo;
    }
    
    public BLWebAppInfo getPendingWebAppInfo() {
        return pendingWebAppInfo;
    }
    
    /**
     * Webアプリ情報を登録します。
     * 実行中のWebアプリがなければ実行中の情報としてセットし、あれば保留中の情報としてセットして通知します。
     */
    public void queueWebAppInfo(BLWebAppInfo webAppInfo) {
        // The first app becomes current and fires onWebAppOpened; any later one replaces the
        // pending slot and fires onWebAppClosed, with the current app left in place.
        final String appName = webAppInfo.getAppName();
        if (currentWebAppInfo == null) {
            /* 何も開いていない場合は実行 */
            setCurrentWebAppInfo(webAppInfo);
        } else {
            /* 既に何か開いている場合はpending */
            pendingWebAppInfo = webAppInfo;

            /* 通知 */
            if (webAppCallback != null) {
                webAppCallback.onWebAppClosed();
            }
        }
    }
    
    
    /**
     * Setting a current app always clears the pending one, so at most one of the two slots is
     * filled right after this call.
     */
    public void setCurrentWebAppInfo(BLWebAppInfo webAppInfo) {
        /* WebApp情報を更新 */
        currentWebAppInfo = webAppInfo;
        if (pendingWebAppInfo != null) {
            pendingWebAppInfo = null;
        }
        
        /* 通知 */
        if (webAppCallback != null) {
            webAppCallback.onWebAppOpened();
        }
    }
    
    /**
     * 中断状態を設定します。中断中はWebアプリの通知を出しません。
     */
    public void setSuspended(boolean suspended) {
        // Affects only later open events; already stored app info is left as it is.
        this.suspended = suspended;
    }
    
    public final ScalarClient getScalarClient() {
        if (this.deviceId == null) {
            return null;
        }
        // Both exceptions from the client manager become null, so callers handle a failed lookup
        // the same as having no device.
        try {
            return ((TvSideViewApplication)context.getApplicationContext())
                    .getRemoteClientManager()
                    .getScalarClient(deviceId);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (RemoteClientManager.ClientTypeException e) {
            return null;
        }
    }
}

/*
 * Prepares a recorder for remote control and reports the outcome through a local broadcast. The
 * constructor does the work: it resolves the device record and an XSRS client, shows a connecting
 * dialog, and asks for the power state through PelneRaManager or the XSRS client.
 * powerStateCallback and powerOnCallback then either accept a powered-on device, power it on after
 * an optional confirm dialog, or poll through the handler's retry and timeout messages while it is
 * turning on. Results go through sendBroadcastIntent tagged with a request ID, and FinishReceiver
 * unregisters itself and then calls its FinishListener for a matching broadcast.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.recorder.XsrsRecorderClient;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import app.pelnera.PelneRaManager;
import app.recording.core.RecordingKey;
import app.recording.query.CallbackContracts;
import app.recording2.TitleManager;
import app.recording5.ItemInfo;

public class RemoteControlInitializer {

    public static final String TAG;

    static {
        TAG = "c";
    }

    public RemoteUiNotificationsInterface uiNotifications;
    public XsrsClient xsrsClient;

    public Context context;

    public DeviceConnectionManager connectionManager;

    public RemoteClientManager remoteClientManager;

    public LocalBroadcastManager broadcastManager;

    public String deviceUuid;

    public String playingTitleId;

    /**
     * Chooses the request path: PelneRaManager when true, XsrsRecorderClient.fetchStreamingUrl
     * with the device UUID when false.
     */
    public boolean isPelneRa;

    /**
     * When true, a device that is neither on nor turning on gets a confirm dialog before power-on
     * instead of an immediate request. startWithPlayingTitle passes true and start passes false.
     */
    public boolean isAwaitingConfirm;

    public DeviceRecord deviceRecord;

    public final int MSG_WHAT_TIMEOUT = 2;

    public final int MSG_WHAT_RETRY = 3;

    public final int RETRY_DELAY = 2 * 1000;

    public final int TIMEOUT_DELAY = 30 * 1000;

    public final int MSG_WHAT_INIT = 1;

    /**
     * Set by the timeout message. It only takes effect when the next retry message arrives, which
     * then broadcasts TIMEOUT instead of polling again.
     */
    public boolean isTimedOut;

    /**
     * Counts power-on requests resent after an error reply. Both error paths in powerOnCallback
     * share it, and transition polling never increments it.
     */
    public int retryCount = 0;

    private static final String KEY_REQUEST_ID = "KEY_REQUEST_ID";

    /**
     * Pre-incremented by the static start methods, so issued IDs begin at 1 and 0 stays free to
     * mean "accept any result" in FinishReceiver.
     */
    private static int nextRequestId = 0;

    /**
     * Stamped on every broadcast. It is 0 when the public constructor is used, so only receivers
     * registered with ID 0 accept those results.
     */
    private int requestId;

    public PelneRaManager pelneRaManager;

    public static final String ACTION_INITIALIZE_FINISH = "com.draratro.tvsideview.ui.fragment.RemoteControlInitializeFragment.ACTION_INITIALIZE_FINISH";

    public static final String KEY_INITIALIZE_RESULT = "KEY_INITIALIZE_RESULT";

    public static final String KEY_PLAYING_TITLE_ID = "KEY_PLAYING_TITLE_ID";

    // モデルでの待ち合わせ結果のコールバック
    public interface FinishListener {
        /**
         * @param playingTitleId
         *            null以外が設定されている場合はタイトル状態
         */
        void onFinished(DeviceInitResult result, String playingTitleId);

        void onCancelled();
    }

    /**
     * Receives the result of the PLAY_STOP key sent to a PelneRa device that is on and playing a
     * title other than the requested one. Any error maps to GENERAL_ERROR and completion maps to
     * SUCCESS without a title ID.
     */
    public final CallbackContracts.CompletionCallback playStopCallback = new CallbackContracts.CompletionCallback() {
        @Override
        public void onItem(final RecordingKey error) {
            sendResult(DeviceInitResult.GENERAL_ERROR);
        }

        @Override
        public void onCompleted() {
            sendResult(DeviceInitResult.SUCCESS);
        }
    };

    /**
     * Handles replies to the power-on request. Example of the error limit: with retryCount at 0,
     * the first failure resends and sets it to 1, the second resends and sets it to 2, and the
     * third sees 1 < 2 and stops. At most two resends therefore follow the first request.
     */
    public final CallbackContracts.StringCallback powerOnCallback = new CallbackContracts.StringCallback() {

        @Override
        public void onItem(final RecordingKey error) {
            // Giving up after a request error shows a toast and reports CANCEL rather than an
            // error result.
            if (1 < retryCount) {
                MessageUtils.showToastResource(context, R.string.IDMR_TEXT_TELEPATHY_REQUEST_ERROR);
                sendResult(DeviceInitResult.CANCEL);
                return;
            }
            if (isPelneRa) {
                pelneRaManager.requestTitle("on", powerOnCallback);
            } else {
                XsrsRecorderClient.getInstance().fetchStreamingUrl(context, deviceUuid, "on", powerOnCallback);
            }
            retryCount++;
        }

        // The string carries the reported power state. PowerOn finishes with SUCCESS and
        // PowerTransingOn starts polling. Any other state resends under the same limit as onItem,
        // but ends in GENERAL_ERROR without a toast.
        @Override
        public void onError(String resultString) {
            if (resultString.equals("PowerOn")) {
                sendResult(DeviceInitResult.SUCCESS);
            } else if ("PowerTransingOn".equals(resultString)) {
                // Only the first transition reply arms the 30 s deadline, because a pending
                // timeout message is left in place. Every transition reply schedules one more poll
                // 2 s later, and that poll resends the power-on request and lands back in this
                // callback.
                if (!handler.hasMessages(MSG_WHAT_TIMEOUT)) {
                    Message timeoutMessage = new Message();
                    timeoutMessage.what = MSG_WHAT_TIMEOUT;
                    handler.sendMessageDelayed(timeoutMessage, TIMEOUT_DELAY);
                }
                Message message = new Message();
                message.what = MSG_WHAT_RETRY;
                handler.sendMessageDelayed(message, RETRY_DELAY);
            } else {
                if (1 < retryCount) {
                    sendResult(DeviceInitResult.GENERAL_ERROR);
                    return;
                }

                if (isPelneRa) {
                    pelneRaManager.requestTitle("on", powerOnCallback);
                } else {
                    XsrsRecorderClient.getInstance().fetchStreamingUrl(context, deviceUuid, "on", powerOnCallback);
                }
                retryCount++;
            }
        }
    };

    /**
     * Handles the initial power-state query. A powered-on device usually finishes at once, and a
     * device turning on enters the same 2 s polling as powerOnCallback. Any other state leads to a
     * power-on request, possibly behind a confirm dialog.
     */
    public final CallbackContracts.ListCallback powerStateCallback = new CallbackContracts.ListCallback() {

        @Override
        public void onItem(final RecordingKey error) {
            sendResult(DeviceInitResult.GENERAL_ERROR);
        }

        @Override
        public void onResult(ItemInfo itemInfo) {
            if (context == null) {
                return;
            }

            String state = itemInfo.getPowerState();

            if ("PowerOn".equals(state)) {
                // For PelneRa devices the playing title decides the outcome. Nothing playing, the
                // requested title playing, or a BDR15G-or-later model all succeed directly. Only
                // an older model playing another title gets the PLAY_STOP key first.
                if (isPelneRa) {
                    if (itemInfo.getPlayingTitleId() == null) {
                        sendResult(DeviceInitResult.SUCCESS);
                        return;
                    } else if (playingTitleId != null && itemInfo.getPlayingTitleId().equals(playingTitleId)) {
                        // 再生中のタイトルと一致する場合はそのまま使う
                        sendResultWithTitle(DeviceInitResult.SUCCESS, itemInfo.getPlayingTitleId());
                        return;
                    } else if (DeviceType.isBDR15GorLater(deviceRecord.getDeviceType())) {
                        sendResult(DeviceInitResult.SUCCESS);
                        return;
                    }

                    TitleManager titleManager = TitleManager.getInstance(context);
                    String keyCode = RemoteKey.RemoteKeyType.PLAY_STOP.getValue();
                    // The key is sent through TitleManager with the device record's UUID, and the
                    // final result comes from playStopCallback.
                    titleManager.fetchPelneRa(deviceRecord.getUuid(), keyCode, playStopCallback);
                } else {
                    sendResult(DeviceInitResult.SUCCESS);
                }
                return;
            } else if ("PowerTransingOn".equals(state)) {
                // Uses the same polling as powerOnCallback: the deadline is armed once and a retry
                // is queued 2 s out. The retry goes through the power-on request, so later replies
                // arrive in powerOnCallback rather than here.
                if (!handler.hasMessages(MSG_WHAT_TIMEOUT)) {
                    Message timeoutMessage = new Message();
                    timeoutMessage.what = MSG_WHAT_TIMEOUT;
                    handler.sendMessageDelayed(timeoutMessage, TIMEOUT_DELAY);
                }
                Message message = new Message();
                message.what = MSG_WHAT_RETRY;
                handler.sendMessageDelayed(message, RETRY_DELAY);
                return;
            }

            // Reached for any state other than PowerOn or PowerTransingOn, null included.
            if (isAwaitingConfirm) {
                String strGoOnline = context.getString(R.string.IDMR_TEXT_CONFIRM_SET_STANDBY_CANCEL_MESSAGE,
                        deviceRecord.getClientAliasName());
                uiNotifications.showConfirmDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
                    @Override
                    public boolean onTextResult(Type type, String value) {
                        return false;
                    }

                    @Override
                    public boolean onIndexResult(Type type, int value) {
                        // Positive clears the flag and starts power-on, while negative and cancel
                        // report CANCEL. Other types are consumed with no effect, which leaves the
                        // initializer waiting.
                        switch (type) {
                            case Dialog_POSITIVE:
                                isAwaitingConfirm = false;
                                if (isPelneRa) {
                                    pelneRaManager.requestTitle("on", powerOnCallback);
                                } else {
                                    XsrsRecorderClient.getInstance().fetchStreamingUrl(context, deviceUuid, "on", powerOnCallback);
                                }
                                break;
                            case Dialog_NEGATIVE:
                            case Dialog_CANCEL:
                                sendResult(DeviceInitResult.CANCEL);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }, null, strGoOnline, context.getString(R.string.IDMR_TEXT_SET_POWER_SAVINGS),
                        context.getString(R.string.IDMR_TEXT_COMMON_CANCEL), false);
                return;
            }

            if (isPelneRa) {
                pelneRaManager.requestTitle("on", powerOnCallback);
            } else {
                XsrsRecorderClient.getInstance().fetchStreamingUrl(context, deviceUuid, "on", powerOnCallback);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the initializer. Other message types are ignored, and so is every message while
     * deviceRecord is null.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (deviceRecord == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_TIMEOUT:
                    isTimedOut = true;
                    break;
                case MSG_WHAT_RETRY:
                    // Example: a device reporting PowerTransingOn from t=0 is polled about every 2
                    // s plus reply time. The first retry message handled after t=30 s sees the
                    // flag and reports TIMEOUT instead of resending.
                    if (isTimedOut) {
                        sendResult(DeviceInitResult.TIMEOUT);
                        return;
                    }
                    if (isPelneRa) {
                        pelneRaManager.requestTitle("on", powerOnCallback);
                    } else {
                        XsrsRecorderClient.getInstance().fetchStreamingUrl(context, deviceUuid, "on", powerOnCallback);
                    }
                    break;
            }
        }
    };

    // 結果はFinishListnerのインスタンスで取得可能
    public static void start(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, boolean isPelneRa,
            FinishListener listener) {
        // The receiver is registered before construction because the constructor can already
        // broadcast a result, and LocalBroadcastManager matches receivers at the moment a
        // broadcast is sent.
        int requestId = ++nextRequestId;
        registerFinishReceiver(context, listener, requestId);

        new RemoteControlInitializer(context, uiNotifications, deviceUuid, isPelneRa, null, false, requestId);
    }

    /**
     * @param playingTitleId 再生中のタイトルID
     */
    public static void startWithPlayingTitle(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, boolean isPelneRa,
            String playingTitleId, FinishListener listener) {
        int requestId = ++nextRequestId;
        registerFinishReceiver(context, listener, requestId);

        new RemoteControlInitializer(context, uiNotifications, deviceUuid, isPelneRa, playingTitleId, true, requestId);
    }

    public RemoteControlInitializer(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, boolean isPelneRa,
            String playingTitleId, boolean isAwaitingConfirm) {
        this(context, uiNotifications, deviceUuid, isPelneRa, playingTitleId, isAwaitingConfirm, 0);
    }

    private RemoteControlInitializer(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, boolean isPelneRa,
            String playingTitleId, boolean isAwaitingConfirm, int requestId) {

        this.requestId = requestId;
        this.uiNotifications = uiNotifications;
        this.context = context;

        // The application object must be a TvSideView, otherwise this cast throws.
        TvSideViewApplication app = (TvSideView) context.getApplicationContext();
        connectionManager = app.getConnectionHelper();
        remoteClientManager = app.getRemoteClientManager();
        broadcastManager = LocalBroadcastManager.getInstance(context);

        this.deviceUuid = deviceUuid;
        this.playingTitleId = playingTitleId;
        this.isPelneRa = isPelneRa;
        this.isAwaitingConfirm = isAwaitingConfirm;
        // The record is looked up by UUID. If it is null, the handler ignores every message and
        // the dialog's cancel index is not acted on.
        deviceRecord = remoteClientManager.getRecord(deviceUuid);
        isTimedOut = false;
        retryCount = 0;

        // A PelneRa device must be reachable as LOCAL_XSRS and still needs an XSRS client, even
        // though its requests go through PelneRaManager. Any failure here broadcasts GENERAL_ERROR
        // and returns before the dialog is shown or any request is made.
        if (this.isPelneRa) {
            ConnectUtil.ConnectType connectType = ConnectUtil.getConnectType(context, deviceRecord,
                    ConnectUtil.FunctionType.FUNCTION_PELNERA);
            switch (connectType) {
                case LOCAL_XSRS:
                    xsrsClient = remoteClientManager.getXsrsClient(this.deviceUuid);
                    if (xsrsClient == null) {
                        sendResult(DeviceInitResult.GENERAL_ERROR);
                        return;
                    }
                    break;
                default:
                    sendResult(DeviceInitResult.GENERAL_ERROR);
                    return;
            }
        } else {
            xsrsClient = remoteClientManager.getXsrsClient(this.deviceUuid);
            if (xsrsClient == null) {
                sendResult(DeviceInitResult.GENERAL_ERROR);
                return;
            }
        }

        // 接続中ダイアログを表示し、4が返された場合はキャンセル扱いとする
        this.uiNotifications.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
            @Override
            public boolean onTextResult(Type type, String value) {
                return false;
            }

            @Override
            public boolean onIndexResult(Type type, int value) {
                if (connectionManager != null && deviceRecord != null) {
                    if (4 == value) {
                        // Queued timeout and retry messages are dropped first so that pending
                        // retries do not resend after the user cancels.
                        handler.removeCallbacksAndMessages(null);
                        sendResult(DeviceInitResult.CANCEL);
                        return true;
                    }
                }
                return false;
            }
        }, this.context.getString(R.string.IDMR_TEXT_CONNECTING_SEND));

        // 開始
        if (this.isPelneRa) {
            // pelneRaManager is assigned only here. The non-mini paths never touch it because
            // they all branch on isPelneRa.
            pelneRaManager = new PelneRaManager(context, this.deviceUuid);
            pelneRaManager.requestPlaybackStatus(powerStateCallback);
        } else {
            // ＰＷ状態取得
            xsrsClient.getStorageInfo(new XsrsCallbacks.ItemListener() {

                // Adapts the XSRS reply to powerStateCallback. Item info goes to onResult, while a
                // SOAP status is wrapped in a RecordingKey and reported as an error, which ends in
                // GENERAL_ERROR.
                @Override
                public void onItem(ItemInfo itemInfo) {
                    powerStateCallback.onResult(itemInfo);
                }

                @Override
                public void onStatus(SoapStatus status) {
                    powerStateCallback.onItem(new RecordingKey(status.getValue()));
                }

            });
        }
    }

    /**
     * Each call adds a new receiver for the same action. A receiver registered here hears the first
     * finish broadcast from any initializer; receivers registered by start only hear their own.
     */
    public static void registerFinishReceiver(Context context, FinishListener finishListener) {
        registerFinishReceiver(context, finishListener, 0);
    }

    /**
     * Each call registers a fresh FinishReceiver, which unregisters itself when it accepts a
     * broadcast so that it does not stay registered after delivering its result.
     */
    private static void registerFinishReceiver(Context context, FinishListener finishListener, int requestId) {
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(new FinishReceiver(finishListener, requestId),
                        new IntentFilter(ACTION_INITIALIZE_FINISH));
    }

    /**
     * Reports a result with no title, so FinishReceiver passes null as playingTitleId.
     */
    public final void sendResult(DeviceInitResult result) {
        Intent intent = new Intent(ACTION_INITIALIZE_FINISH);
        intent.putExtra(KEY_INITIALIZE_RESULT, result);
        sendBroadcastIntent(intent);
    }

    public final void sendResultWithTitle(DeviceInitResult result, String playingTitleId) {
        Intent intent = new Intent(ACTION_INITIALIZE_FINISH);
        intent.putExtra(KEY_INITIALIZE_RESULT, result);
        intent.putExtra(KEY_PLAYING_TITLE_ID, playingTitleId);
        sendBroadcastIntent(intent);
    }

    /**
     * Clears UI notices first, then tags the intent with this initializer's request ID so that
     * FinishReceiver can filter on it.
     */
    public final void sendBroadcastIntent(Intent intent) {
        uiNotifications.clearNotices();
        intent.putExtra(KEY_REQUEST_ID, requestId);
        broadcastManager.sendBroadcast(intent);
    }

    public static class FinishReceiver extends BroadcastReceiver {
        public final FinishListener listener;

        private final int requestId;

        public FinishReceiver(FinishListener listener) {
            this(listener, 0);
        }

        private FinishReceiver(FinishListener listener, int requestId) {
            this.listener = listener;
            this.requestId = requestId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_INITIALIZE_FINISH.equals(action)) {
                // A receiver with ID 0 accepts any finish broadcast, while one with a non-zero ID
                // skips others and stays registered. Example: receivers with IDs 3 and 0 both hear
                // a broadcast tagged 5, and only the ID-0 receiver handles it.
                if (requestId != 0 && requestId != intent.getIntExtra(KEY_REQUEST_ID, 0)) {
                    return;
                }
                // Unregistering happens before the listener is called, so the receiver is already
                // removed if the listener throws or starts another initializer.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                DeviceInitResult result = (DeviceInitResult) intent.getSerializableExtra(KEY_INITIALIZE_RESULT);
                String playingTitleId = intent.getStringExtra(KEY_PLAYING_TITLE_ID);
                FinishListener l = listener;
                if (l != null) {
                    // CANCEL goes to onCancelled without the title. Every other result, including
                    // a missing result extra, goes to onFinished.
                    if (DeviceInitResult.CANCEL == result) {
                        l.onCancelled();
                    } else {
                        l.onFinished(result, playingTitleId);
                    }
                }
            }
        }
    }
}

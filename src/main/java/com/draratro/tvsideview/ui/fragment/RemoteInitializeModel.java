/*
 * Prepares a remote device for use and reports one outcome to a listener. A static entry point
 * picks a subclass by device type, and the subclasses run the power, power-state and DLNA steps
 * whose callbacks are defined here. When a step succeeds it leads to the next: an accepted power
 * command or push send starts power-state polling, a reported ON state starts a DLNA check, and
 * detection of the registered device sets ready and finishes with success. Deadlines are delayed
 * messages on a handler created through the notifications object; finish cancels them, unregisters
 * the detection listener, drops references and posts the result. The ready and waitExpired flags
 * decide whether late events count as success and whether polling continues.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.FcmNotifier;
import com.draratro.tvsideview.common.remoteaccess.FcmResult;
import com.draratro.tvsideview.common.remoteaccess.PowerControlClient;
import com.draratro.tvsideview.common.remoteaccess.PowerState;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.util.RecordingStatusUtil;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;


/**
 * Abstract base; a subclass supplies run2 plus the power-check, power-off wait and DLNA-check
 * steps, and this class answers dialog index results so the user can cancel.
 */
public abstract class RemoteInitializeModel
        implements RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface {
    public static final String TAG = "RemoteInitializeModel";

    /**
     * Each result carries a fixed int value; access_denied_expire is produced only by finish,
     * never passed in by the callbacks here.
     */
    public enum RemoteInitResult {
        // common
        success(0),
        error_unknown(-1),
        cancel(1001),
        timeout(1002),
        access_denied(1003),
        out_of_connection(1004),
        time_not_adjusted(1005),
        error(1006),
        // spesific errors
        access_denied_expire(1007),
        system_permission_error(1008);

        private final int mValue;

        RemoteInitResult(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over getAllResults, so 1003 gives access_denied, while a value not in the
         * table, such as 7, falls through to error_unknown.
         */
        public static RemoteInitResult getRemoteInitResult(int value) {
            for (RemoteInitResult result : getAllResults()) {
                if (result.getValue() == value) {
                    return result;
                }
            }
            return error_unknown;
        }

        /**
         * Builds a new array on every call, in declaration order, so a caller changing it affects
         * no other caller.
         */
        public static RemoteInitResult[] getAllResults() {
            return new RemoteInitResult[]{
                    success,
                    error_unknown,
                    cancel,
                    timeout,
                    access_denied,
                    out_of_connection,
                    time_not_adjusted,
                    error,
                    access_denied_expire,
                    system_permission_error
            };
        }
    }

    /**
     * A cancel result goes to onCancel; every other code goes to onFinished.
     */
    public interface ResultListener {
        void onFinished(RemoteInitResult resCode);

        void onCancel();
    }

    public RemoteUiNotificationsInterface notifications;
    public Context context;
    public DeviceConnectionManager connectionManager;
    public RemoteClientManager clientManager;
    public RemotePlayer player;
    public PowerControlClient remoteAccess;
    public StreamingPlayer playerController;
    public TelepathyConnectUtil telepathyUtil;

    /**
     * Compared with the ids in detection events to recognise this model's device.
     */
    public String deviceId;
    /**
     * Stays null until the runnable posted in setupHandler has run.
     */
    public Handler handler;
    // handler message type
    public final int TIMEOUT_MSG = 1;
    /**
     * 30 000 ms limit for the device to reach ON, counted from the first reported state change.
     */
    public final int POWER_ON_TIMEOUT_MILLIS = 30 * 1000;
    public final int POWER_ON_MSG = 2;
    public final int POWER_CHECK_MSG = 3;
    /**
     * 2 000 ms between a state change and the next power-state query.
     */
    public final int POWER_CHECK_DELAY_MILLIS = 2 * 1000;
    public final int RESPONSE_TIMEOUT_MILLIS = 30 * 1000;
    public final int DLNA_TIMEOUT_MSG = 4;
    /**
     * 15 000 ms given after a DLNA connection for the device to be detected.
     */
    public final int DLNA_TIMEOUT_MILLIS = 15 * 1000;
    public final int ACTION_TIMEOUT_MSG = 5;
    public final int ACTION_TIMEOUT_MILLIS = 15 * 1000;
    /**
     * Set only by the detection listener; once true, timeouts and unspecific errors resolve to
     * success instead of failure.
     */
    public boolean ready = false;
    /**
     * Set when the power-on deadline fires; after that, power callbacks stop polling and stop
     * waiting for power off.
     */
    public boolean waitExpired = false;
    public DeviceRecord deviceRecord;
    public ResultListener resultListener;
    public boolean silent;

    /**
     * With a null record it finishes with error and returns before the handler is set up or the
     * listener registered.
     */
    public RemoteInitializeModel(Context context,
                                 RemoteUiNotificationsInterface notifications,
                                 DeviceRecord x_dev,
                                 ResultListener listener, boolean arg_silent) {
        super();
        this.notifications = notifications;
        this.context = context;
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        connectionManager = tvSideView.getConnectionHelper();
        clientManager = tvSideView.getRemoteClientManager();
        player = tvSideView.getPlayerManager();
        playerController = tvSideView.getPlayerController();
        remoteAccess = PowerControlClient.getInstance();
        telepathyUtil = TelepathyConnectUtil.getInstance(context);
        resultListener = listener;
        silent = arg_silent;
        deviceRecord = x_dev;
        if (deviceRecord == null) {
            finish(RemoteInitResult.error);
            return;
        }
        deviceId = deviceRecord.getUuid();
        setupHandler();
        // Starts the RA manager only when ensureStarted reports false.
        if (!RAManager.getInstance().ensureStarted()) {
            RAManager.getInstance().start5(context);
        }
        // Registration must happen before any step runs so detection can set ready; finish removes
        // it.
        connectionManager.addListener(deviceDetectionListener);
        // A silent model shows no loading dialog, so nothing offers the user a cancel choice.
        if (silent) {
            return;
        }
        this.notifications.showListDialog(this, context.getString(R.string.IDMR_TEXT_LOADING));
    }

    /**
     * Only an event carrying this model's own device id counts; a null id or another device is
     * ignored, and losing a device changes nothing.
     */
    public final DeviceDetectionAssistant.DeviceListener deviceDetectionListener =
            new DeviceDetectionAssistant.DeviceListener() {

        @Override
        public void onRegisteredDeviceFound(String deviceId) {
            if ((deviceId != null) && (deviceId.equals(RemoteInitializeModel.this.deviceId))) {
                RemoteInitializeModel.this.ready = true;
                finish(RemoteInitResult.success);
            }
        }

        @Override
        public void onRegisteredDeviceLost(String arg_udi) {
        }
    };

    /**
     * Ends the model once: it clears every pending deadline, unregisters detection, releases
     * references and posts the listener callback.
     */
    public void finish(final RemoteInitResult resultCode) {
        if (connectionManager == null) {
            //**this is called twice
            return;
        }
        // Cleared so that no deadline can fire and finish again after a result has been chosen.
        if (handler.hasMessages(TIMEOUT_MSG)) {
            handler.removeMessages(TIMEOUT_MSG);
        }
        if (handler.hasMessages(POWER_ON_MSG)) {
            handler.removeMessages(POWER_ON_MSG);
        }
        if (handler.hasMessages(POWER_CHECK_MSG)) {
            handler.removeMessages(POWER_CHECK_MSG);
        }
        if (handler.hasMessages(DLNA_TIMEOUT_MSG)) {
            handler.removeMessages(DLNA_TIMEOUT_MSG);
        }
        if (handler.hasMessages(ACTION_TIMEOUT_MSG)) {
            handler.removeMessages(ACTION_TIMEOUT_MSG);
        }
        connectionManager.removeListener(deviceDetectionListener);

        // Both flags are read now because release sets deviceRecord to null before the posted
        // callback runs.
        final boolean isExpired = RecordingStatusUtil.isExpired(deviceRecord);
        final boolean isBdr = app.devices.DeviceRecordUtils.isBdr(deviceRecord);

        // release nulls connectionManager, so a later finish returns at the guard above and the
        // listener receives a single result; the callback is posted and runs after finish returns.
        release();

        // all steps done, do callback
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener == null) {
                    return;
                }
                // Example: access_denied for a BDR record whose recording status is expired
                // reaches onFinished as access_denied_expire; for any other device it stays
                // access_denied.
                if (resultCode == RemoteInitResult.cancel) {
                    resultListener.onCancel();
                } else if (resultCode == RemoteInitResult.access_denied) {
                    // change result code on expired device
                    if (isBdr && isExpired) {
                        resultListener.onFinished(RemoteInitResult.access_denied_expire);
                    } else {
                        resultListener.onFinished(RemoteInitResult.access_denied);
                    }
                } else {
                    resultListener.onFinished(resultCode);
                }
            }
        });
    }

    /**
     * Nulling deviceRecord makes every callback and handler message here ignore late events, and
     * nulling connectionManager arms the guard in finish.
     */
    public final void release() {
        notifications.clearNotices();
        connectionManager = null;
        clientManager = null;
        errorCallback = null;
        dlnaCallback = null;
        deviceRecord = null;
    }

    /**
     * Handed to waitForPowerOff; its success means the power command went through, so polling
     * starts unless the device is already detected.
     */
    public PowerControlClient.PowerCommandCallback errorCallback = new PowerControlClient.PowerCommandCallback() {

        @Override
        public void onSuccess() {
            if (deviceRecord == null) {
                return;
            }
            if (!ready) {
                if (handler.hasMessages(TIMEOUT_MSG)) {
                    handler.removeMessages(TIMEOUT_MSG);
                }
                // The general timeout is dropped first because polling now has its own power-on
                // deadline.
                startPowerCheck(deviceRecord.getTelepathyDeviceId(), powerCallback);
            } else {
                finish(RemoteInitResult.success);
            }
        }

        @Override
        public void onError2(RAError error) {
            // Three specific errors map to their own results; any other error, including null,
            // becomes error.
            if (error == RAError.ACCESS_DENIED) {
                finish(RemoteInitResult.access_denied);
            } else if (error == RAError.NUM_CONNECTIONS_EXCEEDED) {
                finish(RemoteInitResult.out_of_connection);
            } else if (error == RAError.SERVER_TIME_NOT_ADJUSTED) {
                finish(RemoteInitResult.time_not_adjusted);
            } else {
                finish(RemoteInitResult.error);
            }
            // The log uses the error's ordinal, not a result value.
            if (error != null) {
                logErrorCode("E2_RIM5", error.ordinal());
            }
        }
    };

    /**
     * Follows the same success path as errorCallback, for a push-notification send.
     */
    public FcmNotifier.SendCallback fcmCallback = new FcmNotifier.SendCallback() {

        @Override
        public void onSuccess() {
            if (deviceRecord == null) {
                return;
            }
            if (!ready) {
                if (handler.hasMessages(TIMEOUT_MSG)) {
                    handler.removeMessages(TIMEOUT_MSG);
                }
                startPowerCheck(deviceRecord.getTelepathyDeviceId(), powerCallback);
            } else {
                finish(RemoteInitResult.success);
            }
        }

        @Override
        public void onError(FcmResult error) {
            // On a failed send the result depends only on whether detection has already set ready.
            if (!ready) {
                // if no registered device detection, error is called
                finish(RemoteInitResult.error);
            } else {
                finish(RemoteInitResult.success);
            }
        }
    };

    /**
     * Every call site here passes powerCallback, so replies drive the state handling below.
     */
    public abstract void startPowerCheck(String mDeviceId, PowerControlClient.PowerStateCallback callback);

    /**
     * Reacts to power-state reports and changes; it keeps polling until ON, an error with a fixed
     * meaning, or the power-on deadline.
     */
    public final PowerControlClient.PowerStateCallback powerCallback = new PowerControlClient.PowerStateCallback() {

        @Override
        public void onPowerStateReported(PowerState powerState) {
            if (deviceRecord == null) {
                return;
            }
            switch (powerState) {
                // ON stops both the deadline and any queued re-check before moving on to DLNA or
                // finishing.
                case ON:
                    if (handler.hasMessages(POWER_ON_MSG)) {
                        handler.removeMessages(POWER_ON_MSG);
                    }
                    if (handler.hasMessages(POWER_CHECK_MSG)) {
                        handler.removeMessages(POWER_CHECK_MSG);
                    }
                    if (!ready) {
                        startDlnaCheck(deviceRecord.getTelepathyDeviceId(), dlnaCallback);
                    } else {
                        finish(RemoteInitResult.success);
                    }
                    break;
                // OFF asks the subclass to wait for power off; success of that step, through
                // errorCallback, restarts polling.
                case OFF:
                    if (!waitExpired) {
                        waitForPowerOff(deviceRecord.getTelepathyDeviceId(), errorCallback);
                    }
                    break;
                // Any other state is queried again at once, unless the deadline has already
                // passed.
                default:
                    if (!waitExpired) {
                        startPowerCheck(deviceRecord.getTelepathyDeviceId(), powerCallback);
                    }
                    break;
            }
        }

        @Override
        public void onPowerStateChanged(PowerState previousState, PowerState currentState,
                                        long expectedWakeupTime) {
            // After the deadline, state changes schedule nothing more.
            if (waitExpired) {
                return;
            }
            // The deadline is set only when none is pending, so it runs from the first change: a
            // change at 0 s sets it for 30 s, and a change at 5 s leaves it there.
            if (!handler.hasMessages(POWER_ON_MSG)) {
                Message msg = new Message();
                msg.what = POWER_ON_MSG;
                handler.sendMessageDelayed(msg, POWER_ON_TIMEOUT_MILLIS);
            }
            // Every change queues a re-check: changes at 0 s and 5 s give queries near 2 s and 7
            // s, through the handler's POWER_CHECK_MSG branch.
            Message msgCheck = new Message();
            msgCheck.what = POWER_CHECK_MSG;
            handler.sendMessageDelayed(msgCheck, POWER_CHECK_DELAY_MILLIS);
        }

        @Override
        public void onError2(RAError error) {
            if (deviceRecord == null) {
                return;
            }
            // Unlike the other error paths, these log the result value rather than the error
            // ordinal.
            if (error == RAError.ACCESS_DENIED) {
                finish(RemoteInitResult.access_denied);
                logErrorCode("E2_RIM6", RemoteInitResult.access_denied.getValue());
            } else if (error == RAError.NUM_CONNECTIONS_EXCEEDED) {
                finish(RemoteInitResult.out_of_connection);
                logErrorCode("E2_RIM6", RemoteInitResult.out_of_connection.getValue());
            } else if (error == RAError.SERVER_TIME_NOT_ADJUSTED) {
                finish(RemoteInitResult.time_not_adjusted);
                logErrorCode("E2_RIM6", RemoteInitResult.time_not_adjusted.getValue());
            } else {
                // Other errors are treated as passing: polling goes on, or the model succeeds if
                // the device was already detected.
                if (!waitExpired) {
                    if (!ready) {
                        startPowerCheck(deviceRecord.getTelepathyDeviceId(), powerCallback);
                    } else {
                        finish(RemoteInitResult.success);
                    }
                }
            }
        }
    };

    /**
     * Called on an OFF report with errorCallback as its callback.
     */
    public abstract void waitForPowerOff(String mDeviceId, PowerControlClient.PowerCommandCallback callback);

    /**
     * Called by initialize right after construction to start the subclass's sequence.
     */
    public abstract void run2();

    /**
     * Called with dlnaCallback once ON is reported and the device is not yet detected.
     */
    public abstract void startDlnaCheck(String mDeviceId, DlnaProxy.ConnectCallback callback);

    public DlnaProxy.ConnectCallback dlnaCallback = new DlnaProxy.ConnectCallback() {

        // A connection does not finish the model; it opens a 15 s window in which detection must
        // set ready, or the handler ends with timeout.
        @Override
        public void onConnected(ConnectionType connectionType) {
            Message msg = new Message();
            msg.what = DLNA_TIMEOUT_MSG;
            handler.sendMessageDelayed(msg, DLNA_TIMEOUT_MILLIS);
        }

        @Override
        public void onError2(RAError error) {
            if (deviceRecord == null) {
                return;
            }
            // The record's connection type is cleared before any error result is chosen.
            deviceRecord.setConnectionType(null);
            // Timeout and system permission errors are mapped to their own results only on this
            // path.
            if (error == RAError.ACCESS_DENIED) {
                finish(RemoteInitResult.access_denied);
            } else if (error == RAError.NUM_CONNECTIONS_EXCEEDED) {
                finish(RemoteInitResult.out_of_connection);
            } else if (error == RAError.SERVER_TIME_NOT_ADJUSTED) {
                finish(RemoteInitResult.time_not_adjusted);
            } else if (error == RAError.TIMEOUT) {
                finish(RemoteInitResult.timeout);
            } else if (error == RAError.SYSTEM_PERMISSION_ERROR) {
                finish(RemoteInitResult.system_permission_error);
            } else {
                finish(RemoteInitResult.error);
            }
            if (error != null) {
                logErrorCode("E2_RIM7", error.ordinal());
            }
        }
    };

    /**
     * Looks up the record by uuid, applies early exits, builds the model for the device type and
     * starts it.
     */
    public static void initialize(Context context,
                                  RemoteUiNotificationsInterface notifications,
                                  String uuid,
                                  ResultListener listener, boolean arg_silent) {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        RemoteClientManager clientManager = tvSideView.getRemoteClientManager();
        DeviceRecord x_device = clientManager.getRecord(uuid);

        // The loopback case reports success at once, synchronously, without building a model, so
        // no dialog or handler is involved.
        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(x_device))) {
            // If Loopback, always success
            if (listener != null) {
                listener.onFinished(RemoteInitResult.success);
            }
            return;
        }

        // Below Android 10 the phone-state permission must be granted, otherwise the result is
        // system_permission_error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android 10 and newer, no other permission is required
        } else if (!PermissionUtil.isPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
            listener.onFinished(RemoteInitResult.system_permission_error);
            return;
        }

        RemoteInitializeModel model = null;
        // BDR and NASNE share one model; CORETV needs remote recording registration, or it fails
        // with error.
        switch (x_device.getDeviceType().getMajorType()) {
            case BDR:
            case NASNE:
                model = new DlnaRemoteInitializeModel(context, notifications, x_device, listener, arg_silent);
                break;
            case CORETV:
                if ((x_device.isRemoteRecRegistered())) {
                    model = new VirtualDmsInitModel(context, notifications, x_device, listener, arg_silent);
                } else {
                    listener.onFinished(RemoteInitResult.error);
                    return;
                }
                break;
			// Any other device type leaves model null, which the check below turns into error.
			default:
				break;
        }
        if (model == null) {
            listener.onFinished(RemoteInitResult.error);
            return;
        }
        // The constructor has already registered detection and, unless silent, shown the dialog.
        model.run2();
    }

    /**
     * Text results are not handled, so false is returned.
     */
    @Override
    public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type,
                                String resultText) {
        return false;
    }

    @Override
    public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type,
                                 int index) {
        // Index 4 shows the cancel text and finishes with cancel, which reaches the listener's
        // onCancel; other indexes return false.
        switch (index) {
            //cancel
            case 4:
                notifications.showError(context.getText(R.string.IDMR_TEXT_CANCEL).toString());
                finish(RemoteInitResult.cancel);
                return true;
        }

        return false;
    }

    public final void setupHandler() {
        // Handler() without arguments binds to the looper of the thread that creates it, so the
        // handler belongs to whichever thread runs this posted runnable.
        notifications.postToMainThread(new Runnable() {
            @Override
            public void run() {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Messages arriving after release are ignored.
                        if (deviceRecord == null) {
                            return;
                        }
                        // The timeout, DLNA and action deadlines behave the same way, failing with
                        // timeout when not ready and succeeding otherwise; each logs its own code.
                        if (msg.what == TIMEOUT_MSG) {
                            if (!ready) {
                                finish(RemoteInitResult.timeout);
                                logErrorCode("E2_RIM1", RemoteInitResult.timeout.getValue());
                            } else {
                                finish(RemoteInitResult.success);
                            }
                        } else if (msg.what == POWER_ON_MSG) {
                            // Set before finishing so that power callbacks still in flight stop
                            // polling.
                            waitExpired = true;
                            if (!ready) {
                                finish(RemoteInitResult.timeout);
                                logErrorCode("E2_RIM2", RemoteInitResult.timeout.getValue());
                            } else {
                                finish(RemoteInitResult.success);
                            }
                        } else if (msg.what == POWER_CHECK_MSG) {
                            // Only queries the power state again; the result arrives through
                            // powerCallback.
                            if (!waitExpired) {
                                startPowerCheck(deviceRecord.getTelepathyDeviceId(), powerCallback);
                            }
                        } else if (msg.what == DLNA_TIMEOUT_MSG) {
                            if (!ready) {
                                finish(RemoteInitResult.timeout);
                                logErrorCode("E2_RIM3", RemoteInitResult.timeout.getValue());
                            } else {
                                finish(RemoteInitResult.success);
                            }
                        } else if (msg.what == ACTION_TIMEOUT_MSG) {
                            if (!ready) {
                                finish(RemoteInitResult.timeout);
                                logErrorCode("E2_RIM4", RemoteInitResult.timeout.getValue());
                            } else {
                                finish(RemoteInitResult.success);
                            }
                        }
                    }
                };
            }
        });
    }

    /**
     * Logs an error code for BDR and NASNE devices.
     *
     * @param errorCode Code of the error
     * @param errorNum  Actual error
     */
    public final void logErrorCode(String errorCode, int errorNum) {
        // Only BDR and NASNE records are logged, so a null record, as after release, logs nothing;
        // errorNum is sent as a decimal string.
        if (deviceRecord != null &&
                (deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.BDR ||
                        deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.NASNE)) {
            ActionLogManager.getInstance().reportPlaybackSequenceError(
                    errorCode,
                    null,
                    ActionLogUtil.PlaybackEnv.UNKNOWN,
                    deviceRecord,
                    null,
                    String.valueOf(errorNum),
                    null
            );
        }
    }
}

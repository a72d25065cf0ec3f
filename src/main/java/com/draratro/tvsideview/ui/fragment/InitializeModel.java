/*
 * Reconnects to a registered device and reports one outcome through a Callback2. launchWithMode
 * answers SUCCESS at once when the IRCC client is connected; otherwise it builds an
 * InitializeModel, directly or, for devices registered by IP, after a DeviceDetectionFlow. The
 * model asks the connection manager to authorize, and DeviceInitCallback turns each result into a
 * delayed retry, a PIN dialog or a finish. Every ending of a model goes through broadcastFinish,
 * which sends at most one local broadcast tagged with the model's token. The receiver registered
 * in the constructor matches that token and hands the result or the cancel to the callback.
 */
package com.draratro.tvsideview.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.DeviceLauncher;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.IrccDeviceInitializer;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.ui.sequence.DeviceDetectionFlow;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.util.ThreadPoolExecutorWrapper;

import pinentry.TimeoutTask;

import java.util.Objects;
import java.util.UUID;

public class InitializeModel {
    public static final String TAG;
    public static final String ACTION_INITIALIZE_FINISH = "com.draratro.tvsideview.ui.fragment.InitializeFragment.ACTION_INITIALIZE_FINISH";
    public static final String EXTRA_INITIALIZE_RESULT = "KEY_INITIALIZE_RESULT";
    public static final String EXTRA_CANCELED = "KEY_CANCELED";
    private static final String EXTRA_FINISH_TOKEN = "KEY_FINISH_TOKEN";
    /**
     * Random per instance and attached by broadcastFinish, so each model's receiver can pick out
     * its own finish from the action that all models share.
     */
    private final String finishToken = UUID.randomUUID().toString();
    /**
     * retryCount starts at 0 and rises before each retry, so a device gets up to four authorize
     * attempts. Retryable failures seen at counts 0, 1 and 2 are retried, and the one seen at 3
     * removes the device and finishes with that result.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final int CANCEL_KEY_CODE = 4;
    /**
     * Wait on the main looper before each retry; three retries add about 15 seconds of waiting.
     */
    public static final long POST_DELAY_MS = 5000;
    public int retryCount;
    /**
     * Guards finished so that only one call of broadcastFinish gets past the check, whichever
     * thread calls it.
     */
    public final Object lock;
    public Boolean finished;
    public Handler handler;
    /**
     * Set only while a retry is posted and cleared when it runs, which is how the connecting
     * dialog tells a pending retry from an attempt in progress.
     */
    public Runnable retryRunnable;
    /**
     * Created by showPinDialog and cancelled when the PIN dialog is dismissed or a well-formed PIN
     * is sent; if it fires first, the model finishes with NEEDS_PIN.
     */
    public TimeoutTask timeoutTask;
    public LocalBroadcastManager broadcastManager;
    public DeviceRecord deviceRecord;
    public Context context;
    public boolean silent;
    public RemoteUiNotificationsInterface notifications;
    public DeviceConnectionManager connectionManager;
    public RemoteClientManager remoteClientManager;
    public ActionLogManager actionLogManager;
    /**
     * Kept so each retry authorizes in the same mode as the first attempt.
     */
    public final IrccDeviceInitializer.AuthMode authMode;
    /**
     * Outcome of a PIN registration: only a SUCCESS result finishes with SUCCESS, while a
     * device-id callback or any other result finishes with NEEDS_PIN.
     */
    public RegistrationController.RegistrationListener registrationListener;

    public interface Callback2 {
        void onResult(DeviceInitResult deviceInitResult);

        void onCanceled2();
    }

    /**
     * Outcome of checkPin; anything other than Ok makes the PIN dialog finish with NEEDS_PIN
     * instead of prompting again.
     */
    public enum PinCheck {
        Ok,
        NoInput,
        NotNumber,
        InvalidLength,
        Other
    }

    static {
        TAG = "InitializeModel";
    }

    public InitializeModel(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, boolean silent, IrccDeviceInitializer.AuthMode authMode, Callback2 callback) {
        this.retryCount = 0;
        this.lock = new Object();
        this.finished = false;
        this.handler = new Handler(Looper.getMainLooper());
        this.retryRunnable = null;
        this.registrationListener = new RegistrationController.RegistrationListener() {
            @Override
            public void onDeviceId(String action) {
                InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
            }

            @Override
            public void onRegistrationResult(DeviceRecord deviceRecord, DeviceRegResult result, IrccController ircc) {
                if (result == DeviceRegResult.SUCCESS) {
                    InitializeModel.this.finishWithResult(DeviceInitResult.SUCCESS);
                } else {
                    InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
                }
            }
        };
        // Registered before anything below can finish: a missing record or a refused authorize
        // finishes inside this constructor, and without a receiver the callback would never hear
        // of it.
        registerFinishReceiver(context, callback);
        this.context = context;
        this.silent = silent;
        this.notifications = uiNotifications;
        this.connectionManager = ((TvSideView) this.context.getApplicationContext()).getDeviceConnectionManager();
        this.remoteClientManager = ((TvSideView) this.context.getApplicationContext()).getRemoteClientManager();
        this.actionLogManager = ((TvSideView) this.context.getApplicationContext()).getActionLogManager();
        this.broadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
        this.deviceRecord = this.remoteClientManager.getRecord(deviceUuid);
        this.authMode = authMode;
        // Two early failures end as GENERAL_ERROR; otherwise results arrive later through
        // DeviceInitCallback, and in silent mode no connecting dialog is shown.
        if (this.deviceRecord == null) {
            finishWithResult(DeviceInitResult.GENERAL_ERROR);
        } else if (!this.connectionManager.authorize(this.deviceRecord.getUuid(), new DeviceInitCallback(this.deviceRecord), authMode)) {
            finishWithResult(DeviceInitResult.GENERAL_ERROR);
        } else if (!this.silent) {
            this.notifications.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
                @Override
                public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, String text) {
                    return false;
                }

                @Override
                public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, int index) {
                    if (InitializeModel.this.connectionManager != null && InitializeModel.this.deviceRecord != null) {
                        switch (index) {
                            case 4:
                                // A pending retry is dropped; otherwise the device is given up
                                if (InitializeModel.this.retryRunnable != null) {
                                    InitializeModel.this.handler.removeCallbacks(InitializeModel.this.retryRunnable);
                                    InitializeModel.this.notifications.clearNotices();
                                    InitializeModel.this.finishCanceled();
                                    return true;
                                }
                                // With no retry pending, this branch refreshes the IRCC client and
                                // shows an error but broadcasts no finish itself.
                                InitializeModel.this.connectionManager.refreshIrcc(InitializeModel.this.deviceRecord.getUuid());
                                InitializeModel.this.notifications.showError(InitializeModel.this.context.getText(R.string.dms_msgid_couldnt_reconnect).toString());
                                return true;
                            default:
                                return false;
                        }
                    }
                    return false;
                }
            }, context.getString(R.string.msg_connecting_device));
            this.notifications.setLoading(true);
        }
    }

    public static void launch(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, Callback2 callback, IrccDeviceInitializer.AuthMode authMode) {
        launchWithMode(context, uiNotifications, deviceUuid, callback, false, authMode);
    }

    /**
     * Three paths: an already connected client answers SUCCESS straight to the callback, with no
     * model, broadcast or dialog. A device not registered by IP gets a model at once, and one
     * registered by IP first runs device detection.
     */
    public static void launchWithMode(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, Callback2 callback, boolean silent, IrccDeviceInitializer.AuthMode authMode) {
        RemoteClientManager rcm = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        IrccController ircc = rcm.getIrccClient(deviceUuid);
        if (ircc.isConnected()) {
            if (callback != null) {
                callback.onResult(DeviceInitResult.SUCCESS);
            }
        } else if (!rcm.getRecord(deviceUuid).isRegisteredByIp()) {
            createModel(context, uiNotifications, deviceUuid, callback, silent, authMode);
        } else {
            startFlow(context, uiNotifications, rcm.getRecord(deviceUuid), callback, silent, authMode);
        }
    }

    /**
     * The new instance is not kept here; it stays reachable through its receiver, which
     * LocalBroadcastManager holds, and through the listeners and handler posts that reference it.
     */
    public static void createModel(Context context, RemoteUiNotificationsInterface uiNotifications, String deviceUuid, Callback2 callback, boolean silent, IrccDeviceInitializer.AuthMode authMode) {
        new InitializeModel(context, uiNotifications, deviceUuid, silent, authMode, callback);
    }

    /**
     * A detection failure or a missing address still falls back to a model with the same
     * arguments; only a cancel skips the model and reports onCanceled2.
     */
    public static void startFlow(final Context context, final RemoteUiNotificationsInterface uiNotifications, final DeviceRecord record, final Callback2 callback, final boolean silent, final IrccDeviceInitializer.AuthMode authMode) {
        DeviceDetectionFlow.DetectionListener listener = new DeviceDetectionFlow.DetectionListener() {
            @Override
            public void onFailed() {
                InitializeModel.createModel(context, uiNotifications, record.getUuid(), callback, silent, authMode);
            }

            @Override
            public void onMissingAddress() {
                InitializeModel.createModel(context, uiNotifications, record.getUuid(), callback, silent, authMode);
            }

            @Override
            public void onCanceled() {
                if (callback != null) {
                    callback.onCanceled2();
                }
            }
        };
        DeviceDetectionFlow.start(context, uiNotifications, record, listener);
    }

    public class InitializeFinishReceiver extends BroadcastReceiver {
        public final Callback2 callback;

        public InitializeFinishReceiver(Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first so each receiver acts at most once. The action is shared by every
            // instance, so broadcasts carrying another model's token are ignored.
            if (!InitializeModel.this.finishToken.equals(intent.getStringExtra(EXTRA_FINISH_TOKEN))) {
                return;
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // A cancel broadcast carries no result extra, so result is null then, and the
            // cancelled flag has to decide which callback runs.
            boolean cancelled = intent.getBooleanExtra(InitializeModel.EXTRA_CANCELED, false);
            DeviceInitResult result = (DeviceInitResult) intent.getSerializableExtra(InitializeModel.EXTRA_INITIALIZE_RESULT);
            Objects.toString(result);
            InitializeModel.this.notifications.clearNotices();
            InitializeModel.this.notifications.hideError();
            if (this.callback != null) {
                if (cancelled) {
                    this.callback.onCanceled2();
                } else {
                    this.callback.onResult(result);
                }
            }
        }
    }

    public void registerFinishReceiver(Context context, Callback2 callback) {
        LocalBroadcastManager am = LocalBroadcastManager.getInstance(context.getApplicationContext());
        am.registerReceiver(new InitializeFinishReceiver(callback), new IntentFilter(ACTION_INITIALIZE_FINISH));
    }

    /**
     * The reconnect report is sent for every result, SUCCESS included, and even when
     * broadcastFinish then drops this call as a duplicate.
     */
    public final void finishWithResult(DeviceInitResult result) {
        Intent intent = new Intent(ACTION_INITIALIZE_FINISH);
        intent.putExtra(EXTRA_INITIALIZE_RESULT, result);
        this.actionLogManager.reportReconnectError(result, this.deviceRecord);
        broadcastFinish(intent);
    }

    /**
     * Receives authorize results; the record's server attribute decides whether the loopback
     * handling or the ordinary handling applies.
     */
    public class DeviceInitCallback implements IrccDeviceInitializer.ResultListener {
        public DeviceRecord record;

        public DeviceInitCallback(DeviceRecord record) {
            this.record = record;
        }

        @Override
        public void onResult(String uuid, DeviceInitResult result) {
            Objects.toString(DeviceRecordUtils.getServerAttribute(this.record));
            if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(this.record))) {
                handleLoopbackResult(uuid, result);
            } else {
                handleResult(uuid, result);
            }
        }

        @Override
        public void onCancel(String uuid) {
            InitializeModel.this.finishCanceled();
        }

        // Loopback devices also drop their WebAPI connection once retries run out
        public final void handleLoopbackResult(String uuid, DeviceInitResult result) {
            // NEEDS_PIN is not sent to the PIN dialog here; it goes through the same retry check
            // as any other result.
            if (result.isCanWolRetryError()) {
                if (InitializeModel.this.retryCount >= InitializeModel.MAX_RETRY_COUNT) {
                    TelepathyConnectUtil.disconnectWebApi(uuid);
                    InitializeModel.this.connectionManager.removeDevice(uuid);
                    InitializeModel.this.finishWithResult(result);
                    return;
                }
                InitializeModel.this.scheduleRetry(result);
            } else {
                InitializeModel.this.finishWithResult(result);
            }
        }

        /**
         * NEEDS_PIN opens the PIN dialog and leaves the model unfinished. Retryable errors are
         * retried up to MAX_RETRY_COUNT, after which the device is removed from the connection
         * manager before finishing, and any other result finishes at once.
         */
        public final void handleResult(String uuid, DeviceInitResult result) {
            if (result == DeviceInitResult.NEEDS_PIN) {
                InitializeModel.this.showPinDialog();
                return;
            }
            result.toString();
            if (result.isCanWolRetryError()) {
                if (InitializeModel.this.retryCount >= InitializeModel.MAX_RETRY_COUNT) {
                    InitializeModel.this.connectionManager.removeDevice(uuid);
                    InitializeModel.this.finishWithResult(result);
                    return;
                }
                InitializeModel.this.scheduleRetry(result);
            } else {
                InitializeModel.this.finishWithResult(result);
            }
        }
    }

    /**
     * The count rises before the post, so the handlers' check sees how many retries were already
     * scheduled; the stored runnable lets the connecting dialog cancel a pending one.
     */
    public final void scheduleRetry(DeviceInitResult result) {
        this.retryCount++;
        this.retryRunnable = new RetryRunnable(result);
        this.handler.postDelayed(this.retryRunnable, POST_DELAY_MS);
    }

    /**
     * In silent mode no prompt is possible, so the model finishes with NEEDS_PIN at once.
     * Otherwise the timeout runs on the shared executor alongside the dialog, and whichever of
     * timeout, dismissal, bad PIN or registration result comes first decides the finish.
     */
    public final void showPinDialog() {
        if (!this.silent) {
            this.timeoutTask = new TimeoutTask(new TimeoutCallback());
            this.timeoutTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
            this.notifications.showDismissibleDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
                @Override
                public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, int index) {
                    // Only a dismissal ends the model here: it stops the timeout and the pending
                    // registration before finishing with NEEDS_PIN, while cancel and back events
                    // leave the model waiting.
                    switch (eventType) {
                        case Dialog_CANCEL:
                            switch (index) {
                                case 4:
                                case 3:
                                    InitializeModel.this.notifications.hideError();
                                    return false;
                                default:
                                    return false;
                            }
                        case InputDialog_BACK:
                            return false;
                        case Dialog_DISMISS:
                            InitializeModel.this.timeoutTask.cancel(true);
                            InitializeModel.this.connectionManager.cancelRegistration();
                            InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
                            return false;
                        default:
                            return false;
                    }
                }

                @Override
                public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, String inputText) {
                    // A malformed PIN, or an IRCC client of the wrong type, finishes with
                    // NEEDS_PIN at once. A well-formed PIN goes to registerWithPin, whose result
                    // reaches registrationListener, and only then is the timeout stopped.
                    PinCheck pinCheck = InitializeModel.this.checkPin(inputText);
                    IrccController ircc;
                    if (!PinCheck.Ok.equals(pinCheck)) {
                        InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
                        return true;
                    }
                    try {
                        ircc = InitializeModel.this.remoteClientManager.getIrccClient(InitializeModel.this.deviceRecord.getUuid());
                    } catch (RemoteClientManager.ClientTypeException e) {
                        InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
                        return true;
                    }
                    InitializeModel.this.connectionManager.registerWithPin(InitializeModel.this.deviceRecord, ircc, inputText, InitializeModel.this.registrationListener);
                    InitializeModel.this.timeoutTask.cancel(true);
                    return false;
                }
            }, this.deviceRecord.getClientAliasName());
        } else {
            finishWithResult(DeviceInitResult.NEEDS_PIN);
        }
    }

    /**
     * With no result extra, broadcastFinish shows no reconnect dialog, no reconnect error is
     * reported, and the receiver calls onCanceled2.
     */
    public final void finishCanceled() {
        Intent intent = new Intent(ACTION_INITIALIZE_FINISH);
        intent.putExtra(EXTRA_CANCELED, true);
        broadcastFinish(intent);
    }

    public class TimeoutCallback implements TimeoutTask.TimeoutListener {
        public TimeoutCallback() {
        }

        @Override
        public void onTimeout() {
            InitializeModel.this.finishWithResult(DeviceInitResult.NEEDS_PIN);
        }
    }

    public class RetryRunnable implements Runnable {
        public DeviceInitResult result;

        public RetryRunnable(DeviceInitResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            // Cleared first so the connecting dialog no longer treats a retry as pending once this
            // attempt starts. If authorize refuses to start, the model finishes with the earlier
            // failed result rather than GENERAL_ERROR.
            InitializeModel.this.retryRunnable = null;
            if (!InitializeModel.this.connectionManager.authorize(InitializeModel.this.deviceRecord.getUuid(), new DeviceInitCallback(InitializeModel.this.deviceRecord), InitializeModel.this.authMode)) {
                InitializeModel.this.finishWithResult(this.result);
            }
        }
    }

    /**
     * Checks emptiness, then length, then parsing: "" gives NoInput, "12345" gives InvalidLength,
     * "12a4" gives NotNumber, and "0042" gives Ok because leading zeros parse.
     */
    public final PinCheck checkPin(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            return PinCheck.NoInput;
        }
        if (inputText.length() != 4) {
            return PinCheck.InvalidLength;
        }
        try {
            Integer.valueOf(inputText);
            return PinCheck.Ok;
        } catch (NumberFormatException e) {
            return PinCheck.NotNumber;
        }
    }

    public final void broadcastFinish(Intent intent) {
        // Notices and errors are cleared on every call, even one that the guard below then drops
        // as a duplicate.
        this.notifications.clearNotices();
        this.notifications.hideError();
        // Only the first finish is broadcast
        synchronized (this.lock) {
            if (this.finished.booleanValue()) {
                return;
            }
            this.finished = true;
        }
        DeviceInitResult result = (DeviceInitResult) intent.getSerializableExtra(EXTRA_INITIALIZE_RESULT);
        // The token lets only this model's receiver act on the broadcast.
        intent.putExtra(EXTRA_FINISH_TOKEN, this.finishToken);
        this.broadcastManager.sendBroadcast(intent);
        // For NEEDS_PIN, REGSITRATION_LIMIT or UNAUTHORIZED outside silent mode, a reconnect
        // prompt follows the broadcast; a cancel has no result and never gets one.
        final boolean showDialog = this.context != null && result != null && !this.silent && (result == DeviceInitResult.NEEDS_PIN || result == DeviceInitResult.REGSITRATION_LIMIT || result == DeviceInitResult.UNAUTHORIZED);
        if (showDialog) {
            this.notifications.showConfirmDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
                @Override
                public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, int index) {
                    // Any index answer hides the input dialog and hands the record to
                    // DeviceLauncher.selectDevice.
                    InitializeModel.this.notifications.hideInputDialog();
                    DeviceLauncher.selectDevice(InitializeModel.this.context, InitializeModel.this.deviceRecord);
                    return false;
                }

                @Override
                public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type eventType, String inputText) {
                    return false;
                }
            }, null, this.context.getString(R.string.dialog_title_reconnect), this.context.getString(R.string.msg_reconnect), null, false);
        }
    }

    /**
     * Hides the error and refreshes the IRCC client without finishing, so the receiver is still
     * waiting for a broadcast.
     */
    public void cancelInitialize() {
        this.notifications.hideError();
        this.connectionManager.refreshIrcc(this.deviceRecord.getUuid());
    }
}

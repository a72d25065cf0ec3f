/*
 * Runs one connection attempt to a stored device and reports how it ended through
 * ConnectSequenceCallback. connect() checks pending sync, network state and remote or local
 * reachability, then either wakes the device with WolModel, discovers it through
 * ConnectionDialogs, or goes straight to proceedWithInitialization. That method registers the
 * client through RemoteInitializeModel or initializes it through InitializeModel. The WOL,
 * initialization and remote-init listeners feed back into these same methods, so a failure can
 * loop once through WOL before an error helper shows a message through the notifications interface
 * and reports a result. Across these asynchronous steps the instance keeps wolAttempted, the
 * interactive flag and the requested functionType; callers construct and then call connect(), or
 * use a static start method that does both.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ErrorCode;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.IrccDeviceInitializer;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.device.ConnectUtil.FunctionType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.fragment.InitializeModel;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel.RemoteInitResult;
import com.draratro.tvsideview.ui.fragment.WolModel;
import com.draratro.tvsideview.ui.fragment.WolModel.ResultCallback;
import com.draratro.tvsideview.ui.fragment.WolModel.WolResult;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type;

import pinentry.DeviceErrorMessages;
import app.remoteui.RemoteUiFactory;

import static com.draratro.tvsideview.common.connection.DeviceInitResult.GENERAL_ERROR;
import static com.draratro.tvsideview.common.connection.DeviceInitResult.SSDP_ERROR;
import static com.draratro.tvsideview.common.connection.DeviceInitResult.SUCCESS;
import static com.draratro.tvsideview.common.device.ConnectUtil.FunctionType.*;

/**
 * Each instance serves one attempt, and its listeners are bound to its fields; wolAttempted is
 * never reset, so a second connect() on the same instance keeps the earlier WOL state and
 * callback.
 */
public class DeviceConnectSequence {

    public static final String TAG = "d";

    /**
     * Passed as the source argument to DeviceErrorMessages.getRemoteInitErrorMessage when
     * remote-init error texts are built.
     */
    public static final String ERROR_SOURCE = "ISQ";

    /**
     * In this class onResult is only called with SUCCESS, CANNOT_OUTDOOR, SSDP_ERROR or
     * GENERAL_ERROR. onCancel follows user cancels and some remote-init dialog answers, and it can
     * arrive after an onResult for the same attempt.
     */
    public interface ConnectSequenceCallback {
        public void onResult(DeviceInitResult result);

        public void onCancel();
    }

    /**
     * Every toast, notice and dialog goes through this object without a null check, so it must be
     * set before any error path runs.
     */
    public RemoteUiNotificationsInterface notifications;

    /**
     * May be null; every use in this class checks it first, so a null callback only makes the
     * results silent.
     */
    public final ConnectSequenceCallback callback;

    public final Context context;

    public final DeviceRecord deviceRecord;

    /**
     * Taken from the application object in both constructors; connect() does nothing when it is
     * null.
     */
    public final DeviceConnectionManager remoteAccessManager;

    /**
     * When false, promptWolRetry reports an SSDP error instead of asking, the powered-off dialog
     * in connectDevice is skipped, and shouldUseWol no longer turns on WOL for FUNCTION_FULLREMOTE
     * alone.
     */
    public boolean interactive = true;

    /**
     * Set by wolListener on every WOL result, Cancel included; initializeListener reads it so that
     * retryable initialization failures lead to at most one WOL retry through that listener.
     */
    public boolean wolAttempted = false;

    /**
     * Both constructors overwrite this default with the caller's value; it selects the error
     * texts, help links, logging and recording checks that apply.
     */
    public FunctionType functionType = FUNCTION_GENERAL;


    /**
     * The application context is cast to the application class to reach the connection manager, so
     * a context whose application is another class throws ClassCastException; interactive keeps
     * its field default of true.
     */
    public DeviceConnectSequence(Context context, RemoteUiNotificationsInterface notifications, DeviceRecord deviceRecord,
                                 FunctionType functionType, ConnectSequenceCallback callback) throws IllegalArgumentException {

        // Only the context is validated; a null record is accepted and makes connect() a no-op.
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        this.context = context;
        this.deviceRecord = deviceRecord;
        this.notifications = notifications;
        this.functionType = functionType;
        this.callback = callback;
        remoteAccessManager = ((TvSideView) this.context.getApplicationContext()).getDeviceConnectionManager();
    }

    /**
     * Same setup as the five-argument constructor, plus the interactive flag that startSilently
     * sets to false.
     */
    public DeviceConnectSequence(Context context, RemoteUiNotificationsInterface notifications,
                                 DeviceRecord deviceRecord, FunctionType functionType, ConnectSequenceCallback callback,
                                 boolean interactive) {

        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        this.context = context;
        this.notifications = notifications;
        this.deviceRecord = deviceRecord;
        this.functionType = functionType;
        this.callback = callback;
        remoteAccessManager = ((TvSideView) this.context.getApplicationContext()).getDeviceConnectionManager();
        this.interactive = interactive;
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context    a context for dialogs and access to the TvSideView application
     * @param deviceRecord  the device to verify
     * @param callback   the callback, invoked once the state has been verified.
     */
    public static void startForRecord(final Context context, DeviceRecord deviceRecord,
                                      ConnectSequenceCallback callback) throws IllegalArgumentException {

        // Uses a fresh RemoteUiFactory notifications object, FUNCTION_GENERAL and interactive
        // mode.
        new DeviceConnectSequence(context, RemoteUiFactory.create(context), deviceRecord, FunctionType.FUNCTION_GENERAL, callback).connect();
    }

    /**
     * Performs the device connection in silent mode.
     */
    public static void startSilently(final Context context, DeviceRecord deviceRecord,
                                     FunctionType functionType, ConnectSequenceCallback callback) throws IllegalArgumentException {

        // With interactive false, a WOL-retry case ends as an SSDP error result without a
        // question, and a discovery failure with WOL off ends the same way without the powered-off
        // dialog.
        new DeviceConnectSequence(context, RemoteUiFactory.create(context), deviceRecord, functionType, callback, false).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context    a context for dialogs and access to the TvSideView application
     * @param notifications  the remoteInterface to control ui
     * @param deviceRecord the device to verify
     * @param callback   the callback, invoked once the state has been verified.
     */
    public static void startWithNotifications(final Context context, RemoteUiNotificationsInterface notifications,
                                              DeviceRecord deviceRecord, ConnectSequenceCallback callback) throws IllegalArgumentException {

        new DeviceConnectSequence(context, notifications, deviceRecord, FunctionType.FUNCTION_GENERAL, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context    a context for dialogs and access to the TvSideView application
     * @param notifications  the remoteInterface to control ui
     * @param id         the id of the device to verify
     * @param callback   the callback, invoked once the state has been verified.
     */
    public static void startWithNotificationsById(final Context context, RemoteUiNotificationsInterface notifications,
                                                  String id, ConnectSequenceCallback callback) throws IllegalArgumentException {

        // The record is looked up by id before construction; if the lookup yields null, connect()
        // returns without ever calling the callback.
        DeviceRecord record = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecord(id);
        new DeviceConnectSequence(context, notifications, record, FunctionType.FUNCTION_GENERAL, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context   for dialogs and access to the TvSideView application
     * @param id        the id of the device to verify
     * @param callback  the callback, invoked once the state has been verified.
     */
    public static void startById(final Context context, String id,
                                 ConnectSequenceCallback callback) throws IllegalArgumentException {

        DeviceRecord deviceRecord = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecord(id);
        new DeviceConnectSequence(context, RemoteUiFactory.create(context), deviceRecord, FunctionType.FUNCTION_GENERAL, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context       a context for dialogs and access to the TvSideView application
     * @param deviceRecord  the device to verify
     * @param functionType  the function type
     * @param callback      the callback, invoked once the state has been verified.
     */
    public static void startWithType(final Context context, DeviceRecord deviceRecord,
                                     FunctionType functionType, ConnectSequenceCallback callback) throws IllegalArgumentException {

        new DeviceConnectSequence(context, RemoteUiFactory.create(context), deviceRecord, functionType, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context    a context for dialogs and access to the TvSideView application
     * @param notifications  the remoteInterface to control ui
     * @param deviceRecord the device to verify
     * @param functionType  the function type
     * @param callback   the callback, invoked once the state has been verified.
     */
    public static void startWithNotificationsAndType(final Context context, RemoteUiNotificationsInterface notifications,
                                                     DeviceRecord deviceRecord, FunctionType functionType, ConnectSequenceCallback callback) throws IllegalArgumentException {

        new DeviceConnectSequence(context, notifications, deviceRecord, functionType, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context    a context for dialogs and access to the TvSideView application
     * @param notifications  the remoteInterface to control ui
     * @param id             the id of the device to verify
     * @param functionType  the function type
     * @param callback   the callback, invoked once the state has been verified.
     */
    public static void startWithNotificationsIdAndType(final Context context,
                                                       RemoteUiNotificationsInterface notifications, String id, FunctionType functionType,
                                                       ConnectSequenceCallback callback) throws IllegalArgumentException {

        DeviceRecord record = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecord(id);
        new DeviceConnectSequence(context, notifications, record, functionType, callback).connect();
    }

    /**
     * Performs the necessary checks and loads/verifies the state for the specified device.
     *
     * @param context       a context for dialogs and access to the TvSideView application
     * @param id            the id of the device to verify
     * @param functionType  the function type
     * @param callback      the callback, invoked once the state has been verified.
     */
    public static void startByIdWithType(final Context context, String id, FunctionType functionType,
                                         ConnectSequenceCallback callback) throws IllegalArgumentException {

        DeviceRecord deviceRecord = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecord(id);
        new DeviceConnectSequence(context, RemoteUiFactory.create(context), deviceRecord, functionType, callback).connect();
    }



    /**
     * Picks the first step from the record and the network state. Each branch either starts an
     * asynchronous step whose listener continues the sequence, or ends the attempt through an
     * error helper. With a null manager or record nothing happens and the callback is never
     * called.
     */
    public final void connect() throws IllegalArgumentException {

        if (remoteAccessManager != null && deviceRecord != null) {

            // A record with pending sync skips reachability and WOL checks for every function type
            // except wireless transfer, full remote and app launch; those three fall through to
            // the normal checks below.
            if (DeviceRecordUtils.hasPendingSync(deviceRecord)) {

                if (functionType != FunctionType.FUNCTION_WIRELESS_TRANSFER
                        && functionType != FunctionType.FUNCTION_FULLREMOTE
                        && functionType != FunctionType.FUNCTION_LAUNCH_APP) {

                    // Any network connection is enough here, unlike the Wi-Fi checks further down.
                    if (NetworkUtil.isConnected(context)) {

                        proceedWithInitialization();
                    } else {

                        showNoNetworkError();
                    }

                    // Returning stops the pending-sync path from also running the remote or local
                    // branch.
                    return;
                }
            }

            // Remote devices never go through connectDevice discovery. Their checks run in this
            // order and the first match decides: on mobile data, a FUNCTION_DMS request on a NASNE
            // record gets the general error even when Wi-Fi is also unusable.
            if (remoteAccessManager.isRemoteDevice(deviceRecord)) {

                if (NetworkUtil.isMobileConnected(context) && isBdrRemoteFunction()) {

                    showGeneralError();

                } else if (!NetworkUtil.isWifiAvailable(context)) {

                    showConnectionError();

                } else if (!NetworkUtil.isWifiAllowed(context)) {

                    showConnectionError();

                } else if (functionType == FUNCTION_LAUNCH_APP
                        && TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))) {

                    // App launch is refused when the server attribute marks a loopback connection.
                    showCannotOutdoorError();

                } else if (deviceRecord.getConnectionInfo() == null && shouldUseWol()) {

                    // WOL is tried only when the record has no connection info; this path uses
                    // startChecked, while the local path below uses WolModel.start.
                    WolModel.startChecked(context, notifications, deviceRecord.getUuid(), wolListener, false, false);
                } else {

                    proceedWithInitialization();
                }

            } else if (!NetworkUtil.isWifiAvailable(context)) {

                // Without Wi-Fi for a local device, a recording-capable request gets the detailed
                // network error, an isBdrRemoteFunction request on mobile data gets the general
                // error, and anything else gets the connection error.
                if (isRecordingFunctionAvailable()) {

                    showNetworkError();
                } else if (NetworkUtil.isMobileConnected(context) && isBdrRemoteFunction()) {

                    showGeneralError();
                } else {

                    showConnectionError();
                }

            } else if (!NetworkUtil.isRecordReachable(context, deviceRecord)) {

                // Reachability failed. A record with no stored address gets a message, but a
                // record that has an address ends with GENERAL_ERROR and no message at all.
                if (!NetworkUtil.hasRecordAddress(deviceRecord)) {

                    if (isRecordingFunctionAvailable()) {

                        showNetworkError();
                    } else {

                        showConnectionError();
                    }
                } else if (callback != null) {

                    callback.onResult(GENERAL_ERROR);
                }

            } else if (shouldUseWol()) {

                // A reachable local device with WOL in use is woken first; on success wolListener
                // calls proceedWithInitialization, so connectDevice discovery is bypassed.
                WolModel.start(context, notifications, deviceRecord.getUuid(), wolListener, false);
            } else {

                // Reachable and no WOL: discovery through ConnectionDialogs runs before
                // initialization.
                connectDevice();
            }
        }
    }

    public final void connectDevice() {

        // The first matching branch wins in onFailed. A WOL-enabled device registered by IP
        // gets the WOL retry prompt, not the new-IP sequence. onConnected continues to
        // initialization.
        ConnectionDialogs.ConnectCallback connectCallback = new ConnectionDialogs.ConnectCallback() {

            @Override
            public void onFailed() {

                // With WOL supported and on, the user is asked to retry WOL, or an SSDP error is
                // reported when the sequence is not interactive.
                if (deviceRecord.isWolSupported() && deviceRecord.isWolTurnedOn()) {

                    triggerWolRetry();
                } else if (deviceRecord.isRegisteredByIp()) {

                    triggerNewIpSequence();
                } else if (app.devices.DeviceRecordUtils.isNasne(deviceRecord)) {

                    // For records matched by isNasne, a request for which
                    // isRecordingFunctionAvailable holds gets the detailed network error; other
                    // requests get the function-specific register error.
                    if (canShowRecordingOptions()) {

                        triggerNetworkError();
                    } else {

                        triggerRegisterError();
                    }
                } else if (!deviceRecord.isWolTurnedOn() && interactive) {

                    // SSDP-error while WOL mode is turned off
                    TvSideView tvSideView = (TvSideView) context.getApplicationContext();
                    // The WOL-off failure is logged with ErrorCode.RemoteStartOFF before the
                    // message is shown.
                    tvSideView.getActionLogManager().reportWolError(ErrorCode.RemoteStartOFF, deviceRecord);

                    // The device-type check chooses between two powered-off texts. For streaming
                    // requests each text is also logged under its own sub-id, and dismissing the
                    // dialog reports SSDP_ERROR.
                    if (DeviceType.isBravia2015orLater(deviceRecord.getDeviceType())) {
                        showErrorMessage(context.getString(R.string.IDMR_TEXT_GUIDE_ERROR_POWERED_OFF));
                        logPlayback("E3_IS3", context.getString(R.string.IDMR_TEXT_GUIDE_ERROR_POWERED_OFF), 0);
                    } else {
                        showErrorMessage(context.getString(R.string.IDMR_TEXT_GUIDE_ERROR_POWERED_OFF_OLD));
                        logPlayback("E3_IS4", context.getString(R.string.IDMR_TEXT_GUIDE_ERROR_POWERED_OFF_OLD), 0);
                    }
                } else {

                    // Reached when the record is neither registered by IP nor matched by isNasne,
                    // and either WOL is on without support or the sequence is not interactive.
                    triggerSsdpError();
                }
            }

            @Override
            public void onConnected() {

                proceedWithInitialization();
            }

            @Override
            public void onCanceled() {

                cancel();
            }
        };

        ConnectionDialogs.connectWithUiOption(context, notifications, deviceRecord, connectCallback, interactive);
    }

    /**
     * A UUID not yet registered with the connection manager goes through RemoteInitializeModel and
     * RemoteInitCallback. A registered one either completes directly (DEDICATED_XSRS) or runs
     * InitializeModel with initializeListener.
     */
    public final void proceedWithInitialization() {

        ClientType clientType = deviceRecord.getClientType();

        // Both client-type branches handle unregistered UUIDs the same way. The client type still
        // matters, because RemoteInitCallback stores it and only DEDICATED_XSRS skips
        // InitializeModel.
        if (clientType == ClientType.DEDICATED_XSRS) {

            if (!remoteAccessManager.isRegisteredUuid(deviceRecord.getUuid())) {

                RemoteInitializeModel.initialize(context, notifications, deviceRecord.getUuid(), new RemoteInitCallback(clientType), false);
            } else {

                // Registered DEDICATED_XSRS clients go straight to the loopback and
                // function-support check in completeInitialization.
                triggerCompletion();
            }

        } else {

            if (!remoteAccessManager.isRegisteredUuid(deviceRecord.getUuid())) {

                RemoteInitializeModel.initialize(context, notifications, deviceRecord.getUuid(), new RemoteInitCallback(clientType), false);
            } else {

                IrccDeviceInitializer.AuthMode authMode;

                // A loopback server attribute selects silent authentication; every other record
                // uses normal authentication.
                if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))) {

                    authMode = IrccDeviceInitializer.AuthMode.SILENT;
                } else {

                    authMode = IrccDeviceInitializer.AuthMode.NORMAL;
                }

                InitializeModel.launch(context, notifications, deviceRecord.getUuid(), initializeListener, authMode);
            }
        }
    }

    /**
     * Used for IP-registered records. Success restarts at proceedWithInitialization, and a cancel
     * ends the attempt through onCancel.
     */
    public final void runNewIpSequence() {

        NewIPSequence.startWithNotifications(context, notifications, deviceRecord, new SequenceListener() {

            @Override
            public void onSuccess() {

                proceedWithInitialization();
            }

            @Override
            public void onCanceled() {

                cancel();
            }
        });
    }

    /**
     * Handles InitializeModel results in four ordered steps: an optional one-time WOL retry, an
     * error for any non-success, a loopback function check, and finally the success report.
     */
    public final InitializeModel.Callback2 initializeListener = new InitializeModel.Callback2() {

        @Override
        public void onResult(DeviceInitResult initResult) {

            // The retry applies only off loopback, for results flagged as WOL-retryable, on
            // WOL-capable records with WOL on, and only before any WOL result has arrived. For
            // example, a first retryable failure with shouldUseWol true restarts WOL; wolListener
            // then sets wolAttempted, so a second retryable failure falls through to
            // showInitError.
            if (!TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))
                    && initResult.isCanWolRetryError() && deviceRecord.isWolSupported() &&
                    deviceRecord.isWolTurnedOn() && !wolAttempted) {

                // When shouldUseWol is false, the user is first asked through promptWolRetry.
                if (shouldUseWol()) {

                    WolModel.start(context, notifications, deviceRecord.getUuid(), wolListener, false);
                } else {

                    triggerWolRetry();
                }

                // The WOL path now owns the rest of the sequence, so no result is reported here.
                return;
            }

            if (initResult != DeviceInitResult.SUCCESS) {

                // Any non-success shows the init error text but reports SSDP_ERROR, whatever the
                // specific init result was.
                showInitError(initResult);

                return;
            }

            // Even after a successful initialization, a loopback connection that cannot serve the
            // requested function ends as CANNOT_OUTDOOR.
            if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord))
                    && !ConnectUtil.supportsFunction(deviceRecord, functionType)) {

                showCannotOutdoorError();
                return;
            }

            if (callback != null) {

                // initResult can only be SUCCESS at this point.
                callback.onResult(initResult);
            }
        }

        @Override
        public void onCanceled2() {

            cancel();
        }
    };

    /**
     * Final check for DEDICATED_XSRS clients, reached directly or after remote init or WOL
     * succeeds. For a loopback record that does not support the function, PELNERA, DMS or
     * streaming requests on BDR10G-or-later or NASNE records get the general error, and other
     * cases get the cannot-outdoor notice. Example: FUNCTION_STREAMING on a NASNE record over
     * loopback shows the connection error and reports GENERAL_ERROR.
     */
    public final void completeInitialization() {

        if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord)) &&
                !ConnectUtil.supportsFunction(deviceRecord, functionType)) {

            if ((functionType == FUNCTION_PELNERA || functionType == FUNCTION_DMS ||
                    functionType == FUNCTION_STREAMING) &&
                    (DeviceType.isBDR10GorLater(deviceRecord.getDeviceType()) ||
                            deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.NASNE)) {

                showGeneralError();
            } else {

                showCannotOutdoorError();
            }

        } else if (callback != null) {

            callback.onResult(SUCCESS);
        }
    }

    /**
     * Receives the results of every WolModel start in this class except the one inside
     * RemoteInitCallback, and maps each result to the next step.
     */
    public final ResultCallback wolListener = new ResultCallback() {

        @Override
        public void onResult(WolResult result) {

            // Set before branching, so even a cancelled WOL counts as the one allowed attempt.
            wolAttempted = true;

            if (result == WolResult.Ok) {

                proceedWithInitialization();
            } else {

                // Cancel ends the attempt. Wi-Fi and not-connected errors show the WOL error.
                // GeneralError prefers the detailed network error for recording-capable requests.
                // Any other result also tries NewIPSequence for IP-registered records before
                // falling back to the WOL error.
                switch (result) {

                    case Cancel:
                        cancel();
                        break;
                    case WiFiError:
                    case NetworkNotConnectedError:
                        showWolError(result);
                        break;
                    case GeneralError:
                        if (canShowRecordingOptions()) {

                            triggerNetworkError();
                        } else {

                            showWolError(result);
                        }
                        break;
                    default:
                        if (canShowRecordingOptions()) {

                            triggerNetworkError();
                        } else if (deviceRecord.isRegisteredByIp()) {

                            triggerNewIpSequence();
                        } else {

                            showWolError(result);
                        }

                        break;
                }
            }
        }
    };

    /**
     * Shows the generic connecting error as a plain message and reports SSDP_ERROR at once,
     * without waiting for the user.
     */
    public final void reportSsdpError() {

        notifications.showMessage(context.getString(R.string.IDMR_TEXT_ERROR_CONNECTING));

        if (callback != null) {

            callback.onResult(SSDP_ERROR);
        }
    }

    /**
     * Confirm dialog with only an OK label. The result is reported when any button index arrives,
     * so the callback waits for the user; text responses are ignored.
     */
    public final void showErrorMessage(String errorMessage) {

        notifications.showConfirmDialog(new RemoteUiNotificationsResponseInterface() {

            @Override
            public boolean onTextResult(Type type, String text) {

                return false;
            }

            @Override
            public boolean onIndexResult(Type type, int index) {

                if (callback != null) {

                    callback.onResult(SSDP_ERROR);
                }

                return false;
            }

        }, null, errorMessage, context.getString(R.string.IDMR_TEXT_OK), null, false);
    }

    /**
     * The text comes from DeviceErrorMessages for the failed init result, but the callback
     * receives SSDP_ERROR rather than that result.
     */
    public final void showInitErrorDialog(DeviceInitResult initResult) {

        String message = DeviceErrorMessages.getInitErrorMessage(context, initResult, deviceRecord);
        notifications.showMessage(message);

        if (callback != null) {

            callback.onResult(SSDP_ERROR);
        }
    }

    /**
     * Used when the pending-sync path finds no network connection at all.
     */
    public final void showNoNetworkError() {

        notifications.showMessage(context.getString(R.string.IDMR_TEXT_ERROR_DEVICE_COMMUNICATION));

        if (callback != null) {

            callback.onResult(SSDP_ERROR);
        }
    }

    /**
     * Only a remote-access registration request that maps to the not-found-device text gets a
     * dialog with a help link. Every other case shows a notice and reports GENERAL_ERROR at once.
     * The text is logged for streaming requests in both cases.
     */
    public final void showRegisterError() {

        DeviceRecord recordSummary = deviceRecord;
        String message;
        int resId = DeviceErrorMessages.getFunctionErrorResId(recordSummary, functionType);
        // The resource text is a format string that takes the device alias as its argument.
        message = String.format(context.getString(resId), recordSummary.getClientAliasName());
        boolean showHelp = false;
        String helpText = null;
        String helpUrl = null;

        if (functionType == FUNCTION_REGISTER_REMOTE_ACCESS && resId == R.string.IDMR_TEXT_DLNA_ERROR_NOT_FOUND_DEVICE) {

            showHelp = true;
            helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
            helpUrl = HelpLinkAddress.getRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
        }

        if (showHelp) {

            // A button or a text response both report GENERAL_ERROR, so the result arrives only
            // after the user answers the dialog.
            notifications.showDeviceDialog(new RemoteUiNotificationsResponseInterface() {

                @Override
                public boolean onTextResult(Type type, String text) {

                    if (callback != null) {

                        callback.onResult(GENERAL_ERROR);
                    }

                    return false;
                }

                @Override
                public boolean onIndexResult(Type type, int index) {

                    if (callback != null) {

                        callback.onResult(GENERAL_ERROR);
                    }

                    return false;
                }

            }, null, message + "\n" + helpText, context.getString(R.string.IDMR_TEXT_OK), null, true, helpText, helpUrl, null);
        } else {

            notifications.showNotice(message);

            if (callback != null) {

                callback.onResult(DeviceInitResult.GENERAL_ERROR);
            }
        }

        logPlayback("E3_IS6", message, 0);
    }

    public final void showCannotOutdoorError() {

        notifications.showNotice(context.getString(R.string.IDMR_TEXT_CD_TO_GN_OUT_OF_HOME_ERROR));

        if (callback != null) {

            callback.onResult(DeviceInitResult.CANNOT_OUTDOOR);
        }
    }

    public final void showGeneralError() {

        notifications.showNotice(context.getString(R.string.IDMR_TEXT_CONNECTION_ERROR));

        if (callback != null) {

            callback.onResult(GENERAL_ERROR);
        }
    }

    /**
     * Picks a network error text from connectivity, recorder type and XSRS reservation state.
     * Example: with no connection at all, a recorder with XSRS reservation and remote rec not
     * registered gets device_connect_timeout; the same recorder with Wi-Fi available gets a help
     * dialog instead of a plain message.
     */
    public final void showNetworkError() {

        boolean isRecorder = DeviceErrorMessages.isRecorderType(deviceRecord.getDeviceType().getMajorType());
        boolean xsrsReservation = deviceRecord.getDeviceType().isXsrsReservation();
        boolean remoteRecRegistered = deviceRecord.isRemoteRecRegistered();
        String message;

        // Three connectivity cases, checked in order: no network, Wi-Fi available, and connected
        // without Wi-Fi.
        if (!NetworkUtil.isConnected(context)) {

            if (isRecorder) {

                if (xsrsReservation && !remoteRecRegistered) {

                    message = context.getString(R.string.device_connect_timeout);
                } else {

                    message = context.getString(R.string.device_connect_error);
                }
            } else {

                message = context.getString(R.string.device_connect_refused);
            }
        } else if (NetworkUtil.isWifiAvailable(context)) {

            if (isRecorder) {

                String helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
                // device_connect_not_registered is chosen only for unregistered XSRS-reservation
                // recorders outside streaming; a streaming request gets device_connect_other
                // instead.
                int resId = xsrsReservation && !remoteRecRegistered && functionType != FUNCTION_STREAMING
                        ? R.string.device_connect_not_registered : R.string.device_connect_other;
                String dialogMessage = context.getString(resId, deviceRecord.getClientAliasName()) + "\n" + helpText;

                notifications.showDeviceDialog(new RemoteUiNotificationsResponseInterface() {

                    @Override
                    public boolean onTextResult(Type type, String text) {

                        return false;
                    }

                    @Override
                    public boolean onIndexResult(Type type, int index) {

                        if (callback != null) {

                            callback.onResult(SSDP_ERROR);
                        }

                        return false;
                    }

                }, null, dialogMessage, context.getString(R.string.IDMR_TEXT_OK), null, false, helpText, HelpLinkAddress.getFaq23Url(), null);

                logPlayback("E3_IS2", dialogMessage, 0);
                // The dialog reports SSDP_ERROR from its own button handler, so this path returns
                // before the shared showErrorMessage below.
                return;
            }

            message = context.getString(R.string.device_connect_failed, deviceRecord.getClientAliasName());
        } else {

            // Connected without Wi-Fi and without mobile data falls back to the connection error.
            if (!NetworkUtil.isMobileConnected(context)) {

                showConnectionError();
                return;
            }

            if (isRecorder) {

                if (xsrsReservation && !remoteRecRegistered) {

                    message = context.getString(R.string.device_connect_timeout);
                } else {

                    message = context.getString(R.string.device_connect_not_found);
                }
            } else {

                message = context.getString(R.string.device_connect_power_off);
            }
        }

        // All non-dialog cases end in the OK dialog, which reports SSDP_ERROR when answered, and
        // for streaming they are logged under one sub-id.
        showErrorMessage(message);
        logPlayback("E3_IS1", message, 0);
    }

    /**
     * Used for each case where Wi-Fi is unavailable or not allowed, and as a fallback in
     * showNetworkError; it reports without waiting for the user.
     */
    public final void showConnectionError() {

        notifications.showMessage(context.getString(R.string.streaming_preparing));

        if (callback != null) {

            callback.onResult(SSDP_ERROR);
        }
    }

    /**
     * A positive answer restarts WOL with wolListener; a negative answer or a cancel ends the
     * attempt; other response types do nothing. Sequences that are not interactive skip the
     * question and report an SSDP error.
     */
    public final void promptWolRetry() {

        if (!interactive) {

            reportSsdpError();
            return;
        }

        String message = context.getString(R.string.device_connect_busy, deviceRecord.getClientAliasName());

        notifications.showConfirmDialog(new RemoteUiNotificationsResponseInterface() {

            @Override
            public boolean onTextResult(Type type, String text) {

                return false;
            }

            @Override
            public boolean onIndexResult(Type type, int index) {

                switch (type) {

                    case Dialog_POSITIVE:
                        WolModel.start(context, notifications, deviceRecord.getUuid(), wolListener, false);
                        break;
                    case Dialog_NEGATIVE:
                    case Dialog_CANCEL:
                        cancel();
                        break;
                    default:
                        break;
                }

                return true;
            }

        }, "", message, context.getString(R.string.IDMR_TEXT_OK), context.getString(R.string.dialog_cancel_label), true);
    }

    /**
     * Ok and Cancel produce no message and no result; wolListener handles both before it calls
     * this method.
     */
    public final void showWolError(WolResult result) {

        if (result == WolResult.Ok || result == WolResult.Cancel) {

            return;
        }

        String message;
        int resId = DeviceErrorMessages.getWolErrorResId(context, result, deviceRecord, functionType);
        message = String.format(context.getString(resId), deviceRecord.getClientAliasName());
        boolean showHelp = false;
        String helpText = null;
        String helpUrl = null;

        // Help links are added for three combinations of function and text: remote-access
        // registration with the not-found text, streaming with the not-found or connection-error
        // text, and wireless transfer with the not-found text. Each uses a different help URL.
        if (functionType == FUNCTION_REGISTER_REMOTE_ACCESS && resId == R.string.IDMR_TEXT_DLNA_ERROR_NOT_FOUND_DEVICE) {

            showHelp = true;
            helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
            helpUrl = HelpLinkAddress.getRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
        } else if (functionType == FUNCTION_STREAMING &&
                (resId == R.string.IDMR_TEXT_DLNA_ERROR_NOT_FOUND_DEVICE || resId == R.string.IDMR_TEXT_CONNECTION_ERROR)) {

            showHelp = true;
            helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
            helpUrl = HelpLinkAddress.getFaq23Url();
        } else if (functionType == FUNCTION_WIRELESS_TRANSFER && resId == R.string.IDMR_TEXT_DLNA_ERROR_NOT_FOUND_DEVICE) {

            showHelp = true;
            helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
            helpUrl = HelpLinkAddress.getRecorderFaqUrl();
        }

        if (showHelp) {

            notifications.showDeviceDialog(new RemoteUiNotificationsResponseInterface() {

                @Override
                public boolean onTextResult(Type buttonType, String text) {

                    if (callback != null) {

                        callback.onResult(SSDP_ERROR);
                    }

                    return false;
                }

                @Override
                public boolean onIndexResult(Type buttonType, int index) {

                    if (callback != null) {

                        callback.onResult(SSDP_ERROR);
                    }

                    return false;
                }

            }, null, message + "\n" + helpText, context.getString(R.string.IDMR_TEXT_OK), null, true, helpText, helpUrl, null);
        } else {

            notifications.showNotice(message);

            if (callback != null) {

                callback.onResult(SSDP_ERROR);
            }
        }

        // The WOL result's ordinal is logged as the error value, so reordering WolResult changes
        // the logged codes.
        logPlayback("E3_IS5", message, result.ordinal());
    }

    /**
     * Each private helper from here to showInitError forwards to one public method with no added
     * logic, so behaviour changes belong in those public targets.
     */
    private void triggerSsdpError() {

        reportSsdpError();
    }

    private void triggerWolRetry() {

        promptWolRetry();
    }

    private void triggerNetworkError() {

        showNetworkError();
    }

    private void triggerNewIpSequence() {

        runNewIpSequence();
    }

    private boolean canShowRecordingOptions() {

        return isRecordingFunctionAvailable();
    }

    private void triggerRegisterError() {

        showRegisterError();
    }

    private void cancel() {

        notifyCancelled();
    }

    private void triggerCompletion() {

        completeInitialization();
    }

    private void showInitError(DeviceInitResult initResult) {

        showInitErrorDialog(initResult);
    }

    /**
     * Only notifies the callback; nothing is shown and no state is reset, so wolAttempted keeps
     * its value.
     */
    public final void notifyCancelled() {

        if (callback != null) {

            callback.onCancel();
        }
    }

    /**
     * WOL is used only when it is turned on for the record and either the record is XSRS-capable
     * or an interactive full-remote request is running. Example: WOL on, not XSRS-capable,
     * FUNCTION_FULLREMOTE started through startSilently gives false.
     */
    public final boolean shouldUseWol() {

        return deviceRecord.isWolTurnedOn() &&
                (DeviceRecordUtils.isXsrsCapable(deviceRecord) ||
                        (functionType == FUNCTION_FULLREMOTE && interactive));
    }

    /**
     * True for PELNERA and DMS requests on BDR10G-or-later or NASNE records; unlike in
     * completeInitialization, streaming is not included.
     */
    public final boolean isBdrRemoteFunction() {

        return ((functionType == FUNCTION_PELNERA || functionType == FUNCTION_DMS) &&
                (DeviceType.isBDR10GorLater(deviceRecord.getDeviceType()) ||
                        deviceRecord.getDeviceType().getMajorType() == MajorDeviceType.NASNE));
    }

    /**
     * Decides whether a failure should show the recording-oriented network error. Records without
     * telepathy support never qualify. XSRS-reservation types qualify only when neither remote rec
     * nor remote play is registered and the function is in the timer, title or streaming list.
     */
    public final boolean isRecordingFunctionAvailable() {

        if (!deviceRecord.isTelepathySupported()) {

            return false;
        }

        if (deviceRecord.getDeviceType().isXsrsReservation()) {

            if (deviceRecord.isRemoteRecRegistered()) {

                return false;
            } else if (deviceRecord.isRemotePlayRegistered()) {

                return false;
            } else {

                return (functionType == FUNCTION_DELETE_TIMER_TITLE ||
                        functionType == FUNCTION_ADD_TIMER ||
                        functionType == FUNCTION_GET_TIMER_TITLE_LIST ||
                        functionType == FUNCTION_GET_ERROR_TITLE_LIST ||
                        functionType == FUNCTION_PROTECT_REC_TITLE ||
                        functionType == FUNCTION_DELETE_REC_TITLE ||
                        functionType == FUNCTION_GET_REC_TITLE_LIST ||
                        functionType == FUNCTION_STREAMING ||
                        functionType == FUNCTION_GET_REC_TITLE_DETAIL);
            }
        }

        // NASNE and BDR qualify only for streaming without remote play registered. CORETV
        // qualifies for timer and title functions without remote rec registered, including
        // FUNCTION_STOP_TIMER_RECORDING, which the XSRS list omits, but excluding streaming.
        // Example: a CORETV record without remote rec and FUNCTION_GET_REC_TITLE_LIST returns
        // true.
        switch (deviceRecord.getDeviceType().getMajorType()) {

            case NASNE:
            case BDR:
                if (deviceRecord.isRemotePlayRegistered()) {

                    return false;
                } else {

                    return (functionType == FUNCTION_STREAMING);
                }

            case CORETV:
                if (deviceRecord.isRemoteRecRegistered()) {

                    return false;
                } else {

                    return (functionType == FUNCTION_DELETE_TIMER_TITLE ||
                            functionType == FUNCTION_STOP_TIMER_RECORDING ||
                            functionType == FUNCTION_ADD_TIMER ||
                            functionType == FUNCTION_GET_TIMER_TITLE_LIST ||
                            functionType == FUNCTION_GET_ERROR_TITLE_LIST ||
                            functionType == FUNCTION_PROTECT_REC_TITLE ||
                            functionType == FUNCTION_DELETE_REC_TITLE ||
                            functionType == FUNCTION_GET_REC_TITLE_LIST);
                }

            default:
                return false;
        }
    }

    /**
     * Only streaming requests are logged. The error code is sent as its decimal string, so every
     * caller except showWolError logs "0".
     */
    public final void logPlayback(String subId, String message, int error) {

        if (functionType != FUNCTION_STREAMING) {
            return;
        }

        ActionLogManager logManager = ActionLogManager.getInstance();
        logManager.reportPlaybackSequenceError(subId, message, ActionLogUtil.PlaybackEnv.STREAMING, deviceRecord, null, String.valueOf(error), null);
    }


    /**
     * A new instance is created for each remote-init call with the record's client type, which
     * decides whether success completes directly or runs InitializeModel silently.
     */
    public class RemoteInitCallback implements RemoteInitializeModel.ResultListener {

        /**
         * True only for DEDICATED_XSRS; every other client type maps to false.
         */
        public final boolean dedicatedXsrs;

        public RemoteInitCallback(ClientType clientType) {

            switch (clientType) {

                case DEDICATED_XSRS:
                    dedicatedXsrs = true;
                    break;

                default:
                    dedicatedXsrs = false;
                    break;
            }
        }

        @Override
        public void onFinished(final RemoteInitResult initResult) {

            // Access denied, plain or expired, on Wi-Fi first tries WOL: on success it completes
            // or relaunches initialization, and on failure it shows the access-denied dialog. This
            // inline listener does not set wolAttempted.
            if ((initResult == RemoteInitResult.access_denied || initResult == RemoteInitResult.access_denied_expire)
                    && NetworkUtil.isWifiAvailable(context)) {

                WolModel.start(context, notifications, deviceRecord.getUuid(), new ResultCallback() {

                    @Override
                    public void onResult(WolResult wolResult) {

                        if (wolResult == WolResult.Ok) {

                            if (dedicatedXsrs) {

                                triggerCompletion();
                            } else {

                                InitializeModel.launchWithMode(context, notifications, deviceRecord.getUuid(), initializeListener, true, IrccDeviceInitializer.AuthMode.SILENT);
                            }
                        } else {

                            // No onResult is sent on this path; the attempt ends only when a
                            // dialog answer leads to cancel().
                            handleInitResult(initResult);
                        }
                    }
                }, false);

            } else if (initResult != RemoteInitResult.success) {

                // Other failures show the dialog and also report GENERAL_ERROR at once, so a later
                // answer that calls cancel() gives the callback an onCancel after its onResult.
                showInitResultDialog(initResult);

                if (callback != null) {

                    callback.onResult(GENERAL_ERROR);
                }
            } else {

                if (dedicatedXsrs) {

                    triggerCompletion();
                } else {

                    // After a successful registration, InitializeModel runs with silent
                    // authentication whether or not the record is loopback, unlike
                    // proceedWithInitialization.
                    InitializeModel.launch(context, notifications, deviceRecord.getUuid(), initializeListener, IrccDeviceInitializer.AuthMode.SILENT);
                }
            }
        }

        @Override
        public void onCancel() {

            cancel();
        }

        private void handleInitResult(RemoteInitResult initResult) {

            showInitResultDialog(initResult);
        }

        /**
         * Four dialog shapes. Expired access uses a number-input dialog with a reset action.
         * Access denied, out of connection and time not adjusted get a troubleshooting redirect
         * link. System permission errors get an FAQ link, and everything else gets the error-code
         * help link.
         */
        public final void showInitResultDialog(final RemoteInitResult initResult) {

            if (initResult == RemoteInitResult.access_denied_expire) {

                // The positive answer unregisters remote access with its subsystem and cancels
                // once unregistration reports any result; the negative answer cancels at once;
                // other types do nothing.
                notifications.showNumberInput(new RemoteUiNotificationsResponseInterface() {

                    @Override
                    public boolean onTextResult(Type type, String text) {

                        return false;
                    }

                    @Override
                    public boolean onIndexResult(Type type, int index) {

                        switch (type) {

                            case Dialog_POSITIVE:
                                remoteAccessManager.unregisterRemoteAccess(deviceRecord, RemoteAccessClientType.Unregister_With_SubSystem, new RemoteAccessListener.RegistrationCallback() {

                                    @Override
                                    public void onResult(DeviceRecord record, RemoteAccessListener.RARegResult result) {

                                        cancel();
                                    }
                                });
                                break;

                            case Dialog_NEGATIVE:
                                cancel();
                                break;

                            default:
                                break;
                        }

                        return true;
                    }

                }, context.getString(R.string.IDMR_SUBTITLE_ERROR_ACCESSDENIED, deviceRecord.getClientAliasName()),
                        R.string.IDMR_TEXT_ACCESS_DENIED_POSTSCRIPT,
                        R.string.IDMR_TEXT_CLIENT_RESET, -1, false);
                return;
            }

            // Shared by the three dialogs for results other than an expired access; only the
            // positive type acts, and any other type is consumed with no further call.
            RemoteUiNotificationsResponseInterface dialogListener = new RemoteUiNotificationsResponseInterface() {

                @Override
                public boolean onTextResult(Type type,
                                            String text) {

                    return false;
                }

                @Override
                public boolean onIndexResult(Type type,
                                             int index) {

                    switch (type) {

                        case Dialog_POSITIVE:

                            if (initResult == RemoteInitResult.system_permission_error) {

                                final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // "package:" plus the package name is the data URI the app-details
                                // settings screen takes to open this app's own page.
                                i.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivity(i);
                                cancel();
                            } else if (initResult == RemoteInitResult.access_denied) {

                                remoteAccessManager.unregisterRemoteAccess(deviceRecord, RemoteAccessClientType.Unregister_With_SubSystem, new RemoteAccessListener.RegistrationCallback() {

                                    @Override
                                    public void onResult(DeviceRecord record,
                                                         RemoteAccessListener.RARegResult result) {

                                        cancel();
                                    }
                                });
                            } else {

                                cancel();
                            }
                            break;

                        default:
                            break;
                    }

                    return true;
                }
            };

            if (initResult == RemoteInitResult.access_denied
                    || initResult == RemoteInitResult.out_of_connection
                    || initResult == RemoteInitResult.time_not_adjusted) {

                String message = DeviceErrorMessages.getRemoteInitErrorMessage(context, initResult, ERROR_SOURCE, deviceRecord);
                String helpText = context.getString(R.string.IDMD_TEXT_CD_TO_GN_TROUBLE_LIST);
                // The help URL is built for this record with the connection-sequence-failed
                // redirect source, and only this branch passes the record itself to the dialog.
                String helpUrl = HelpLinkAddress.buildRedirectUrl(deviceRecord, HelpLinkAddress.RedirectFrom.CONNECTION_SEQUENCE_FAILED);
                String title = context.getString(R.string.IDMR_TEXT_OK);

                notifications.showDeviceDialog(dialogListener, null, message + "\n" + helpText, title, null, true, helpText, helpUrl, deviceRecord);
            } else if (initResult == RemoteInitResult.system_permission_error) {

                String message = DeviceErrorMessages.getRemoteInitErrorMessage(context, initResult, ERROR_SOURCE, deviceRecord);
                String helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);

                notifications.showDeviceDialog(dialogListener, null, message + "\n" + helpText, context.getString(R.string.IDMR_TEXT_INVALID_DEVICE),
                        context.getString(R.string.IDMR_TEXT_CLOSE), false, helpText, HelpLinkAddress.getFaq68Url(), null);
            } else {

                String helpText = context.getString(R.string.IDMD_TEXT_GOTO_HELP_DESC);
                String message = DeviceErrorMessages.getRemoteInitErrorMessage(context, initResult, ERROR_SOURCE, deviceRecord);

                notifications.showDeviceDialog(dialogListener, null, message + "\n" + helpText, context.getString(R.string.IDMR_TEXT_OK), null, true,
                        helpText, HelpLinkAddress.getErrorCodeDlfUrl(), null);
            }
        }
    }
}

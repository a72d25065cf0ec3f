/*
 * Drives ChanToru registration of a recorder from an activity, with progress and confirmation
 * dialogs along the way. A static start method creates a sequence, which registers a local
 * broadcast receiver, and calls a begin method that sets sequenceType and then either shows the
 * remote-timer confirmation or calls the inherited checkNetworkAndLogin. Callback objects from
 * lib.app.core re-enter through the static run, handle and set helpers. The flow goes from login
 * to checkAndProceed, then device-list matching, then registration through
 * ChanToruRegistrationHelper. sequenceType, devices, syncRequired, registrationRetried and
 * registrationInProgress carry state between these asynchronous steps.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.activity.ChanToruRegistrationActivity;
import com.draratro.tvsideview.ui.fragment.WolModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import lib.app.core.common.network.OutdoorChecker;
import lib.app.core.common.log.DebugLog;
import lib.app.core.common.chantoru.ChanToruDevice;
import lib.app.core.common.chantoru.util.ChanToruIdentifierHelper;
import lib.app.core.common.remote.RemoteDeviceFilter;
import lib.app.core.common.device.DeviceRecordUtil;
import lib.app.core.ui.sequence.RecorderRegistrationUtil;
import lib.app.core.ui.sequence.chantoru.ChanToruRegistrationHelper;
import lib.app.core.ui.sequence.chantoru.ChanToruRegistrationReceiver;
import lib.app.core.ui.sequence.chantoru.DeviceCheckCallback;
import lib.app.core.ui.sequence.chantoru.DeviceRegistrationCallback;
import lib.app.core.ui.sequence.chantoru.AuthResultCallback;
import lib.app.core.ui.sequence.chantoru.ProgressCancelListener;
import lib.app.core.ui.sequence.chantoru.RecorderRegistrationCallback;
import lib.app.core.ui.sequence.chantoru.RegisterDeviceCallback;
import lib.app.core.ui.sequence.chantoru.RegistrationResultCallback;
import lib.app.core.ui.sequence.chantoru.RemoteTimerCancelListener;
import lib.app.core.ui.sequence.chantoru.RemoteTimerNoListener;
import lib.app.core.ui.sequence.chantoru.RemoteTimerYesListener;
import lib.app.core.ui.sequence.chantoru.UnregisterCallback;
import lib.app.core.ui.sequence.chantoru.WolCheckCallback;
import lib.app.core.util.connection.helper.ConnectionUtil;

import java.util.List;

public class InitializationSequence extends UIBaseChanToruSequence {

    public static final String TAG = InitializationSequence.class.getSimpleName();

    public static final int TIMEOUT_MILLIS = 5000;

    /**
     * Cleared after onSuccess, onCancelled or onError, so a late callback from a step still in
     * flight cannot notify the caller twice.
     */
    public InitializationCallback listener;

    /**
     * Set only by the begin methods; it picks the progress text, the confirmation text and the
     * maintenance text, and decides whether proceedAfterLogin asks for confirmation first.
     */
    public SequenceType sequenceType;
    /**
     * Lets handleChanToruAuth retry once. The first auth result refetches the new-device list, and
     * only a second one opens ChanToruRegistrationActivity.
     */
    public boolean registrationRetried = false;
    /**
     * Set through setSyncRequired and setDevices; when true, sendSuccess, sendCancel and
     * finishWithError start SyncDevicesSequence with devices.
     */
    public boolean syncRequired = false;
    public List<ChanToruDevice> devices;
    /**
     * Set true by requestChanToruAuth and read through checkRegistrationInProgress; nothing in
     * this class sets it back to false.
     */
    public boolean registrationInProgress = false;

    /**
     * One callback instance is shared by both registration variants in registerWithIdentifier.
     */
    public final ChanToruRegistrationHelper.RegistrationCallback registrationCallback = new RegistrationResultCallback(this);

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor; callbacks
     * get it through getHandler.
     */
    public final android.os.Handler handler;

    public interface InitializationCallback {

        void onSuccess();

        void onError();

        void onCancelled();

    }

    public enum SequenceType {
        Initialization, DeviceRegistration, ReRegistration;
    }

    public enum ProgressDialogType {
        Check, Register;
    }

    /**
     * Created by the field initializer, which runs before the constructor body, so it is non-null
     * when registerBroadcastReceiver uses it.
     */
    public BroadcastReceiver receiver = new ChanToruRegistrationReceiver(this);

    public InitializationSequence(Activity activity, DeviceRecord deviceRecord, InitializationCallback listener) {
        super(activity, deviceRecord);
        this.listener = listener;
        // activity comes from the base constructor, so it is available only after super has run.
        registerBroadcastReceiver(this.activity);

        handler = new android.os.Handler();
    }

    private void beginDeviceRegistrationWithConfirm() {
        sequenceType = SequenceType.DeviceRegistration;
        showRemoteTimerConfirmDialog();
    }

    private void beginDeviceRegistration() {
        sequenceType = SequenceType.DeviceRegistration;
        checkNetworkAndLogin();
    }

    private void beginInitialization(){
        sequenceType = SequenceType.Initialization;
        checkNetworkAndLogin();
    }

    private void beginReRegistration() {
        sequenceType = SequenceType.ReRegistration;
        checkNetworkAndLogin();
    }

    @Override
    public void startSequence() {
        // A dismissed or cancelled progress dialog means the user has abandoned the flow, so the
        // sequence stops here without notifying anyone.
        if (!isProgressShowing()) {
            return;
        }

        // Without a record, a new recorder is being added, so the app-wide limits are checked
        // first. For example, with 6 XSRS or CHANTORU clients and 10 clients in total, the
        // 30-client check passes but the recorder check fails with
        // DeviceRecorderLimitInTVSideViewReached.
        if (deviceRecord == null) {
            dismissProgress();

            RemoteClientManager manager = ((TvSideView) activity.getApplication()).getRemoteClientManager();
            List clientDevices = manager.getClientList(new ClientType.ClientProtocol[0]);
            if (clientDevices != null && clientDevices.size() >= 30) {
                errorType = ErrorType.DeviceLimitInTVSideViewReached;
                sendFail();
                return;
            }

            ClientType.ClientProtocol[] types = new ClientType.ClientProtocol[]{ClientType.ClientProtocol.XSRS, ClientType.ClientProtocol.CHANTORU};
            List recorderDevices = manager.getClientList(types);

            if (recorderDevices != null && recorderDevices.size() >= 6) {
                errorType = ErrorType.DeviceRecorderLimitInTVSideViewReached;
                sendFail();
                return;
            }

            checkAndProceed();
        } else {
            // With a known record, the server's device list is fetched, and DeviceCheckCallback
            // carries the result onward.
            checkDeviceList();
        }
    }

    @Override
    public void sendCancel() {
        DebugLog.debug(TAG, "sendCancel()");

        // Syncs before notifying the caller, and unregisters last so a cancel broadcast cannot
        // arrive for a sequence that has already finished.
        syncDevicesIfRequired();

        if (listener != null) {
            listener.onCancelled();
        }
        unregisterReceiver(activity);
        listener = null;
    }

    @Override
    public void sendFail() {
        DebugLog.debug(TAG, "sendFail()");
        // Unregisters before the base class reports the failure, so no registration broadcast
        // reaches a failed sequence.
        unregisterReceiver(activity);
        super.sendFail();
    }

    private void sendSuccess() {
        DebugLog.debug(TAG, "sendSuccess()");

        syncDevicesIfRequired();

        if (listener != null) {
            listener.onSuccess();
            listener = null;
        }
        unregisterReceiver(activity);
    }

    private void checkAndProceed() {
        // A record that the RemoteDeviceFilter does not yet know goes through WoL or auth first. A
        // null record, or one already registered, goes straight to registerNewDevice.
        if (deviceRecord != null && !isDeviceRegistered()) {
            startRegistrationFlow();
            return;
        }

        registerNewDevice();
    }

    private void registerNewDevice() {
        if (deviceRecord != null) {
            // A record reached from outside the home network is refused with an error message. The
            // check is skipped when there is no record.
            if (OutdoorChecker.isOutdoor(DeviceRecordUtil.getConnectionState(deviceRecord))) {
                showErrorResMessage(R.string.IDMR_TEXT_ERRMSG_CANNOT_OUTDOOR);
                return;
            }
        }

        showProgressDialog(ProgressDialogType.Register);
        syncHelper.registerDevice(deviceRecord, new RegisterDeviceCallback(this));
    }

    public void checkDeviceList() {
        DebugLog.debug(TAG, "checkDeviceList()");
        syncHelper.requestDeviceList(new DeviceCheckCallback(this));
    }

    public void checkNewRegisteredDevice() {
        DebugLog.debug(TAG, "checkNewRegisterdDevice()");
        syncHelper.requestNewDeviceList(new DeviceRegistrationCallback(this));
    }

    private void startRegistrationFlow() {
        if (DeviceRecordUtil.isWolSupported(deviceRecord)) {
            startWolCheck();
        } else {
            startAuthCheck();
        }
    }

    private void showProgressDialog(ProgressDialogType type) {
        // A new dialog is built on each call and replaces the field, so dismissProgress acts on
        // the most recent one.
        progressDialog = new ProgressDialog(activity);

        // Re-registration always shows the registering message and cannot be cancelled
        switch (sequenceType) {
            // ReRegistration ignores type, so even a Check request shows the registering text.
            case ReRegistration:
                progressDialog.setMessage(getProgressMessage(ProgressDialogType.Register));
                progressDialog.setCancelable(false);
                break;

            default:
                progressDialog.setMessage(getProgressMessage(type));
                progressDialog.setCancelable(true);
                break;
        }

        // Taps outside never cancel; only the back key can, and only while setCancelable is true.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        // A BadTokenException means the activity window is no longer valid; it is logged and
        // ignored, and the sequence goes on with no dialog on screen.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.debug(TAG, "BadTokenException while showing RemoteReservationConfirmationDialog");
        }
    }

    private String getProgressMessage(ProgressDialogType type) {
        if (type == ProgressDialogType.Register) {
            return activity.getString(R.string.IDMR_TEXT_REGISTERING);
        }

        return activity.getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING);
    }

    private String getRemoteTimerMessage() {
        // Initialization uses the device-specific wording; both registration types share the
        // general remote-timer text.
        switch (sequenceType) {

            case Initialization:
                return activity.getString(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_TIMER_DEVICE);

            default:
                return activity.getString(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_TIMER);
        }
    }

    private void proceedAfterLogin() {
        // Confirm registration for initialization
        if (sequenceType == SequenceType.Initialization) {
            showRemoteTimerConfirmDialog();
            return;
        }

        // DeviceRegistration and ReRegistration skip the confirmation, which their begin methods
        // either showed already or do not need.
        checkAndProceed();
    }

    private void showRemoteTimerConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.IDMR_TEXT_REMOTE_TIMER);
        builder.setMessage(getRemoteTimerMessage());
        // Yes, No and cancel each hand control back to this sequence through their own listener
        // objects.
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new RemoteTimerYesListener(this));
        builder.setOnCancelListener(new RemoteTimerCancelListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new RemoteTimerNoListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            DebugLog.debug(TAG, "BadTokenException while showing RemoteReservationConfirmationDialog");
        }
    }

    private void startAuthCheck() {
        RecorderRegistrationCallback callback = new RecorderRegistrationCallback(this);
        RecorderRegistrationUtil.start(activity, ConnectionUtil.from(activity), deviceRecord, callback);
    }

    private void startWolCheck() {
        WolCheckCallback callback = new WolCheckCallback(this);
        WolModel.checkWol(activity, ConnectionUtil.from(activity), deviceRecord.getUuid(), callback, false);
    }

    private void disableProgressCancel() {
        // Once registration with the server has begun, the user can no longer cancel the dialog,
        // so the flow is not cut off halfway.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
        }
    }

    private void matchDeviceList(List<ChanToruDevice> devices) {
        // The local device sync starts before the progress check, so it runs even when the user
        // has already cancelled.
        SyncDevicesSequence.startWithTargets(activity, null, devices);

        if (!isProgressShowing()) {
            return;
        }

        // A null list is handled the same way as a list with no match.
        if (devices == null) {
            prepareRegistration();
            return;
        }

        for (ChanToruDevice chanToruDevice : devices) {
            // The identifier depends only on the record, so each pass derives the same value.
            String generatedIdentifier = ChanToruIdentifierHelper.generateIdentifier(deviceRecord.getRecorderId());

            // the generated identifier may match either the DVR identifier or the Wi-Fi identifier
            if (chanToruDevice.getDvrIdentifier().equals(generatedIdentifier) || chanToruDevice.getDvrWifiIdentifier().equals(generatedIdentifier)) {

                DebugLog.debug(TAG, " DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + " DvrWifiIdentifier = " + chanToruDevice.getDvrWifiIdentifier() + " generatedIdentifier = " + generatedIdentifier);

                // A matched entry with status -1 is not registered here. Progress is closed and
                // UnregistrationSequence runs instead, reporting back through UnregisterCallback.
                if (chanToruDevice.getStatus() == -1) {
                    DebugLog.debug(TAG, "status -1");
                    dismissProgress();
                    UnregistrationSequence.start(activity, deviceRecord, new UnregisterCallback(this));
                    return;
                }
                // The first matching entry wins, and ipOnly is false, so registerDevice is used
                // and the server identifier is not passed on.
                registerWithIdentifier(chanToruDevice.getPort(), chanToruDevice.getDvrIdentifier(), chanToruDevice.getStatus(), false);
                return;
            }
            DebugLog.debug(TAG, " DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + " DvrWifiIdentifier = " + chanToruDevice.getDvrWifiIdentifier());
        }

        // When nothing matches, the registration info is refreshed and the flow goes back through
        // proceedAfterLogin.
        prepareRegistration();
    }

    /**
     * Compared with matchDeviceList, this version starts no sync, matches the Wi-Fi identifier by
     * suffix rather than equality, and falls back to matching the IP address.
     */
    private void matchDeviceListByIp(List<ChanToruDevice> devices) {
        if (!isProgressShowing()) {
            return;
        }

        if (devices == null) {
            prepareRegistration();
            return;
        }

        for (ChanToruDevice chanToruDevice : devices) {
            String generatedIdentifier = ChanToruIdentifierHelper.generateIdentifier(deviceRecord.getRecorderId());
            // the generated identifier may match either the DVR identifier or the end of the Wi-Fi identifier
            if (chanToruDevice.getDvrIdentifier().equals(generatedIdentifier) || chanToruDevice.getDvrWifiIdentifier().endsWith(generatedIdentifier)) {

                DebugLog.debug(TAG, " DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + ", DvrWiFiIdentifier = " + chanToruDevice.getDvrWifiIdentifier() + ", generatedIdentifier = " + generatedIdentifier);

                registerWithIdentifier(chanToruDevice.getPort(), chanToruDevice.getDvrIdentifier(), chanToruDevice.getStatus(), false);
                return;

            } else if (chanToruDevice.getDvrIpAddress().equals(ChanToruIdentifierHelper.generateIdentifier(DeviceRecordUtil.getIpAddress(deviceRecord)))) {

                DebugLog.debug(TAG, "equal DvrIpAddress = " + ChanToruIdentifierHelper.generateIdentifier(DeviceRecordUtil.getIpAddress(deviceRecord)));

                registerWithIdentifier(chanToruDevice.getPort(), generatedIdentifier, chanToruDevice.getStatus(), true);
                return;

            } else {
                DebugLog.debug(TAG, " DvrIdentifier = " + chanToruDevice.getDvrIdentifier() + " DvrWifiIdentifier = " + chanToruDevice.getDvrWifiIdentifier());
            }
        }

        prepareRegistration();
    }

    private void prepareRegistration() {
        // Closes progress before proceedAfterLogin, which may open the confirmation dialog for
        // Initialization or go on to checkAndProceed.
        dismissProgress();
        ChanToruIdentifierHelper.updateRegistration(activity, deviceRecord);
        proceedAfterLogin();
    }

    private void registerWithIdentifier(String port, String dvrIdentifier, Integer status, boolean ipOnly) {
        disableProgressCancel();

        if (!ipOnly) {
            ChanToruRegistrationHelper.registerDevice(port, deviceRecord, activity, registrationCallback);
        } else {
            ChanToruRegistrationHelper.registerDeviceWithIdentifier(port, dvrIdentifier, deviceRecord, activity, registrationCallback);
        }
        // The server status is saved right after registration is started, without waiting for
        // registrationCallback.
        ChanToruIdentifierHelper.saveStatus(deviceRecord, status);
    }

    private final boolean isDeviceRegistered() {
        // The application context is cast to TvSideView to reach the app-wide device filter.
        TvSideView app = (TvSideView) activity.getApplicationContext();
        return app.getRemoteDeviceFilter().isRegistered(deviceRecord.getUuid());
    }

    private boolean isRecorderType(DeviceType type) {
        // Only BDR10G, BDR12G, BDR15G and NASNE count as recorders; every other type gives false.
        boolean isRecorderType = false;
        switch (type) {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case NASNE:
                isRecorderType = true;
                break;
            default:
                break;
        }
        return isRecorderType;
    }

    private void requestChanToruAuth(final String port, final String dvrIdentifier) {
        RemoteDeviceFilter filter = ((TvSideView) activity.getApplication()).getRemoteDeviceFilter();

        // Marked before the request, so the flag is already set while the auth call is pending.
        registrationInProgress = true;
        filter.requestAuth(deviceRecord, port, new AuthResultCallback(this, port, dvrIdentifier));
    }

    @Override
    public void checkChantoruLoginStatus() {
        DebugLog.debug(TAG, "checkChantoruLoginStatus()");

        // Progress is shown before the base check runs, because later steps stop when
        // isProgressShowing is false.
        showProgressDialog(ProgressDialogType.Check);

        super.checkChantoruLoginStatus();
    }

    @Override
    public void finishWithError() {
        // Unlike sendSuccess and sendCancel, this path leaves the broadcast receiver registered.
        syncDevicesIfRequired();

        if (listener != null) {
            listener.onError();
            listener = null;
        }
    }

    @Override
    public void showGeneralError() {
        showHelpDialog(activity.getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_TIMER),
                HelpLinkAddress.RecorderTimerRecHelpUrlType.ERROR_REGIST_REMOTE_REC);
    }

    @Override
    public void showMaintenanceError() {
        // Both registration types use the remote-timer maintenance message; Initialization gets
        // the general one. Both include maintenanceDate.
        switch (sequenceType) {
            case ReRegistration:
            case DeviceRegistration:
                showToast(activity.getString(R.string.IDMR_TEXT_ERRMSG__REGIST_REMOTE_TIMER_SERVER_MAINTENANCE_DATE, maintenanceDate));
                break;

            default:
                showToast(activity.getString(R.string.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE_DATE, maintenanceDate));
                break;
        }
    }

    private void syncDevicesIfRequired() {
        if (syncRequired) {
            SyncDevicesSequence.startWithTargets(activity, null, devices);
        }
    }

    private void handleChanToruAuth(String port, String dvrIdentifier) {
        // For example, the first result sets the flag and fetches new devices. If auth is needed
        // again, the second result closes progress and opens ChanToruRegistrationActivity, but
        // only if progress is still showing.
        if (registrationRetried) {
            if (!isProgressShowing()) {
                return;
            }

            dismissProgress();

            activity.startActivity(ChanToruRegistrationActivity.createIntent(activity, deviceRecord.getUuid(), dvrIdentifier, port));

        } else {
            registrationRetried = true;
            checkNewRegisteredDevice();
        }
    }

    private void registerBroadcastReceiver(Activity activity) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();

        // These three local actions let the separate registration screen report success, failure
        // or cancellation back to this sequence.
        intentFilter.addAction("com.draratro.local.broadcast.action.SUCCESS_CHANTORU_REGISTRATION");
        intentFilter.addAction("com.draratro.local.broadcast.action.FAILED_CHANTORU_REGISTRATION");
        intentFilter.addAction("com.draratro.local.broadcast.action.CANCELLED_CHANTORU_REGISTRATION");

        lbm.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver(Activity activity) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        lbm.unregisterReceiver(receiver);
        // Cleared after unregistering, so the field shows that the receiver is detached.
        receiver = null;
    }

    public static String getTag() {
        return TAG;
    }

    public static void startInitialization(Activity activity, DeviceRecord record, InitializationCallback listener) {
        // Each start method creates a new sequence. Only startDeviceRegistrationWithoutRecord
        // passes a null record, which sends startSequence into the client-limit checks.
        InitializationSequence sequence = new InitializationSequence(activity, record, listener);
        sequence.beginInitialization();
    }

    public static void startReRegistration(Activity activity, DeviceRecord record, InitializationCallback listener) {
        InitializationSequence sequence = new InitializationSequence(activity, record, listener);
        sequence.beginReRegistration();
    }

    public static void startDeviceRegistrationWithoutRecord(Activity activity, InitializationCallback listener) {
        InitializationSequence sequence = new InitializationSequence(activity, null, listener);
        sequence.beginDeviceRegistration();
    }

    public static void startDeviceRegistration(Activity activity, DeviceRecord record, InitializationCallback listener) {
        InitializationSequence sequence = new InitializationSequence(activity, record, listener);
        sequence.beginDeviceRegistration();
    }

    public static void startDeviceRegistrationWithConfirm(Activity activity, DeviceRecord record, InitializationCallback listener) {
        InitializationSequence sequence = new InitializationSequence(activity, record, listener);
        sequence.beginDeviceRegistrationWithConfirm();
    }

    /**
     * These static helpers let callback classes in another package reach private steps and state
     * without widening their access.
     */
    public static void runProceedAfterLogin(InitializationSequence sequence) {
        sequence.proceedAfterLogin();
    }

    public static void runCheckAndProceed(InitializationSequence sequence) {
        sequence.checkAndProceed();
    }

    public static void handleDeviceListByIp(InitializationSequence sequence, List<ChanToruDevice> devices) {
        sequence.matchDeviceListByIp(devices);
    }

    public static void handleDeviceListBackground(InitializationSequence sequence, List<ChanToruDevice> devices) {
        sequence.matchDeviceList(devices);
    }

    /**
     * Each setter returns its argument, so a callback can assign and use the value in one
     * expression.
     */
    public static List<ChanToruDevice> setDevices(InitializationSequence sequence, List<ChanToruDevice> devices) {
        sequence.devices = devices;
        return devices;
    }

    public static boolean setSyncRequired(InitializationSequence sequence, boolean syncRequired) {
        sequence.syncRequired = syncRequired;
        return syncRequired;
    }

    public static void runRegisterNewDevice(InitializationSequence sequence) {
        sequence.registerNewDevice();
    }

    public static void runSendSuccess(InitializationSequence sequence) {
        sequence.sendSuccess();
    }

    public static void detachReceiver(InitializationSequence sequence, Activity activity) {
        sequence.unregisterReceiver(activity);
    }

    public static boolean checkRecorderType(InitializationSequence sequence, DeviceType type) {
        return sequence.isRecorderType(type);
    }

    public static boolean checkRegistrationInProgress(InitializationSequence sequence) {
        return sequence.registrationInProgress;
    }

    public static void handleChanToruAuthResult(InitializationSequence sequence, String port, String dvrIdentifier) {
        sequence.handleChanToruAuth(port, dvrIdentifier);
    }

    public static SequenceType getSequenceType(InitializationSequence sequence) {
        return sequence.sequenceType;
    }

    public static void onChanToruAuthResult(InitializationSequence sequence, String port, String dvrIdentifier) {
        sequence.requestChanToruAuth(port, dvrIdentifier);
    }

    public static Handler getHandler(InitializationSequence sequence) {
        return sequence.handler;
    }

}

/*
 * Drives registration of the DeviceRecord held by the hosting RegistrationActivity as a chain of
 * steps: device registration through the connection manager, then package-visible steps for
 * recording settings, channel loading, XSRS data, telepathy search, remote access setup and remote
 * watch registration. Each asynchronous call is handed a helper object built with this fragment,
 * and the static access methods let package code reach the private dialog and settings methods.
 * One progress dialog is reused across steps, and each error path either shows a dialog or shows a
 * toast and finishes the activity. Dialogs held in fields are dismissed in onDestroy; the
 * power-mode dialog is not held, so onDestroy leaves it alone.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.connection.registration.ConnectionEventListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.TelvaLinStatus;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.epg.tuner.EpgLiveTunerChecker;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;
import com.draratro.tvsideview.util.dialog.RemoteAccessResultDialog;

import java.util.HashMap;
import java.util.Map;

public class KddiSTBRegistrationInitialFragment extends Fragment {

    static final String TAG = KddiSTBRegistrationInitialFragment.class.getSimpleName();

    /**
     * Application context, so settings and logging steps do not depend on the activity.
     */
    Context appContext;

    private ProgressDialog progressDialog;
    private Dialog errorDialog, messageDialog, infoDialog;
    private AlertDialog alertDialog;

    DeviceRecord deviceRecord;
    DeviceConnectionManager connectionManager;

    /**
     * Set outside this class; onStart clears it before starting the after-store setup, so each set
     * starts that sequence once.
     */
    boolean needsAppInstallCheck;

    /**
     * Static package-visible entries to private methods, one per method, so code outside this
     * class can invoke them on a given fragment.
     */
    static void access$6200(KddiSTBRegistrationInitialFragment fragment, DialogInterface.OnDismissListener listener) {
        fragment.showPowerModeDialog(listener);
    }

    static void access$6300(KddiSTBRegistrationInitialFragment fragment, DeviceRecord record) {
        fragment.updateRecordingSettings(record);
    }

    static void access$6400(KddiSTBRegistrationInitialFragment fragment, DeviceRecord record, DeviceRegResult result) {
        fragment.finishWithRegistrationError(record, result);
    }

    static void access$6500(KddiSTBRegistrationInitialFragment fragment, DeviceRecord record,
            RemoteAccessListener.RARegResult result) {
        fragment.showRemoteAccessResult(record, result);
    }

    static boolean access$6700(KddiSTBRegistrationInitialFragment fragment, DeviceRegResult result) {
        return fragment.showRegistrationError(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The support action bar may be absent, hence the check before setting the title.
        if (actionBar != null) {
            actionBar.setTitle(R.string.IDMR_TEXT_REGIST_DEVICE);
        }

        appContext = getActivity().getApplicationContext();
        connectionManager = ((TvSideView) getActivity().getApplication()).getConnectionManager();

        // Assumes the host is a RegistrationActivity; with no record the activity finishes and
        // registration never starts.
        deviceRecord = ((RegistrationActivity)getActivity()).getDeviceRecord();

        if (deviceRecord == null) {
            Logger.debug(TAG, "Device is null.");
            getActivity().finish();
        } else {
            startRegistration();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsAppInstallCheck) {
            Logger.debug(TAG, "app install check");
            needsAppInstallCheck = false;
            PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE, deviceRecord, new AfterStoreSetupCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Each held dialog is dismissed and its field nulled so none outlives the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = null;

        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = null;

        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        infoDialog = null;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        super.onDestroy();
    }

    /**
     * Built at construction with this fragment as target; the same instance serves every
     * registerDevice call from this fragment.
     */
    private final ConnectionEventListener remoteAccessListener = new DeviceRegisterListener(this);

    /* regist */

    final void startRegistration() {
        Logger.verbose(TAG, "ConnectionManager: register");
        Logger.debug(TAG, "mDeviceRecord.getUuid() = " + deviceRecord.getUuid());
        Logger.debug(TAG, "mDeviceRecord.isTelepathySupported() = " + deviceRecord.isTelepathySupported());
        Logger.debug(TAG, "mDeviceRecord.getTelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());

        // The progress dialog shown here stays up across later steps until some step calls
        // dismissProgress.
        showProgress();

        connectionManager.registerDevice(deviceRecord, remoteAccessListener);
    }

    /* channel load */

    private void updateRecordingSettings(DeviceRecord record) {
        DeviceStore store = new DeviceStore(appContext);
        store.add("Mobile", 4);
        // 内蔵TVチューナーを持っている場合は設定を更新
        if (record.isAvVideoLiveTuner()) {
            store.add("Mobile", 1);
        } else if (EpgLiveTunerChecker.isSupported(record.getUuid(), appContext)) {
            store.add(record.getUuid(), 1);
        }
        store.add(record.getUuid(), 0);
    }

    final void loadChannels() {
        // Skipped silently when the fragment is detached.
        if (getActivity() != null) {
            showProgress();
            ChannelsUtils.loadChannels(getActivity(), new ChannelLoadCallback(this));
        }
    }

    /* xsrs */

    final void requestXsrsData() {
        // No activity check here, so this expects an attached fragment; the client is also handed
        // to its own callback.
        XsrsClient xsrsClient = new XsrsClient(getActivity()
                .getApplicationContext(), deviceRecord);
        xsrsClient.execute(new XsrsResultCallback(this, xsrsClient));
    }

    /* telepathy */

    final void startSearchTelepathy() {
        Logger.verbose(TAG, "startSearchTelepathyDevice");

        ConnectionStateReceiver connectionListenerAdapter = new ConnectionStateReceiver(this);
        SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, connectionListenerAdapter, false);
    }

    final void checkTelepathyAndRegister() {
        if (getActivity() != null) {
            // Only an online telepathy device is registered, without a subsystem and with
            // DeviceInfoAdapter taking the result; offline goes straight to the error message.
            if (connectionManager.isTelepathyDeviceOnline(deviceRecord.getUuid())) {
                registerRemoteDevice(RemoteAccessClientType.Register_Without_SubSystem, new DeviceInfoAdapter(this));
            } else {
                Logger.verbose(appContext, "TelepathyDevice is offline");
                showOfflineError();
            }
        }
    }

    private void showRemoteAccessResult(DeviceRecord deviceRecord, RemoteAccessListener.RARegResult result) {
        RemoteAccessResultDialog.show(getActivity(), deviceRecord, result, new RemoteAccessResultCallback(this));
    }

    final void showOfflineError() {
        // Progress is dismissed first so it does not stay up under the error dialog.
        dismissProgress();

        showErrorMessage(getActivity().getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_FUNCTION_NOT_FOUND_KDDISTB));
    }

    /* remote watch */

    final void startRemoteAccessSetup() {
        if (getActivity() != null) {
            PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, deviceRecord, new RemoteAccessSetupCallback(this));
        }
    }

    final void registerRemoteWatch() {
        // Three outcomes: no telepathy support ends at showCompletion, an ongoing TelvaLin
        // transfer or an offline device shows an error, and only an online device goes on to
        // registerRemoteAccess with Register_With_SubSystem_TVSPlayer.
        if (!deviceRecord.isTelepathySupported()) {
            showCompletion();
        } else {
            if (TelvaLinStatus.getInstance(appContext).isTransferring()) {
                dismissProgress();

                showErrorMessage(getActivity().getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TRANSFERRING));
            } else {
                Logger.debug(TAG, "TelepathyDeviceId().isEmpty() = " + deviceRecord.getTelepathyDeviceId().isEmpty());
                if (connectionManager.isTelepathyDeviceOnline(deviceRecord.getUuid())) {
                    registerRemoteAccess(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
                } else {
                    Logger.verbose(appContext, "TelepathyDevice is offline");

                    dismissProgress();

                    showErrorMessage(getActivity().getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH));
                }
            }
        }
    }

    private void registerRemoteAccess(RemoteAccessClientType clientType) {
        if (getActivity() != null) {
            // Reuses a progress dialog that is already showing, so repeated calls do not stack
            // dialogs.
            showProgress();

            RemoteWatchConnectListener connectListener = new RemoteWatchConnectListener(this);

            // RemoteAccessListenerAdapter wraps RemoteWatchConnectListener and is the
            // ResultListener the registration reports to.
            RemoteAccessListenerAdapter remoteAccessListenerAdapter = new RemoteAccessListenerAdapter(this, connectListener);
            registerRemoteDevice(clientType, remoteAccessListenerAdapter);
        }
    }

    private void registerRemoteDevice(RemoteAccessClientType clientType, RemoteAccessListener.ResultListener listener) {
        Logger.verbose(TAG, "startRegistrationRemoteDevice");
        // A null or empty telepathy id short-circuits: the listener gets GENERAL_ERROR
        // synchronously and the connection manager is never called.
        if (TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            listener.onResult(deviceRecord, RemoteAccessListener.RARegResult.GENERAL_ERROR);
        } else {
            connectionManager.registerRemoteDevice(deviceRecord, clientType, listener);
        }
    }

    /* complete */

    final void showCompletion() {
        if (getActivity() != null) {
            ((RegistrationActivity)getActivity()).showScene(RegistrationActivity.RegistSceneType.GeneralComplete, createResultBundle());
        }
    }

    private Bundle createResultBundle() {
        Bundle result = new Bundle();
        result.putString("settings_device_uuid", deviceRecord.getUuid());
        return result;
    }

    /* dialogs */

    private void showErrorMessage(String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

            messageDialog = builder.create();
            messageDialog.setOnDismissListener(new MessageDialogDismissListener(this));

            // show throws BadTokenException when the activity window is no longer valid; the
            // reference is dropped so onDestroy does not dismiss a dialog that never appeared.
            try {
                messageDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, e.getClass().getSimpleName());
                messageDialog = null;
            }
        }
    }

    final void showErrorWithDetail(String title, String remoteAccessSiId, String siID) {
        // Unlike showErrorMessage there is no activity check; the one-entry map uses
        // remoteAccessSiId as key and siID as value, and the dialog replaces any held in
        // messageDialog.
        DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(getActivity());

        Map<String, String> detailHashMap = new HashMap<String, String>(1);
        detailHashMap.put(remoteAccessSiId, siID);
        builder.setDetailMessage(title, detailHashMap);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

        messageDialog = builder.create();
        messageDialog.setOnDismissListener(new DetailDialogDismissListener(this));

        try {
            messageDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, e.getClass().getSimpleName());
            messageDialog = null;
        }
    }

    private void showPowerModeDialog(DialogInterface.OnDismissListener onDismissListener) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.IDMR_TEXT_MSG_REGIST_REMOTE_FUNCTION_ON_POWERMODE_KDDISTB);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            Dialog dialog = builder.create();
            // The caller's dismiss listener decides what follows once the user closes this dialog.
            dialog.setOnDismissListener(onDismissListener);

            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, e.getClass().getSimpleName());
            }
        }
    }

    /**
     * Returns true once a FORBIDDEN or REGISTRATION_LIMIT dialog is handled, even if showing
     * failed and the activity was finished; any other result, or no activity, returns false so the
     * caller handles it.
     */
    private boolean showRegistrationError(DeviceRegResult ret) {
        if (getActivity() != null) {
            if (ret == DeviceRegResult.FORBIDDEN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_KDDISTB);
                builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new RetryClickListener(this));
                builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CancelClickListener(this));
                errorDialog = builder.create();
            } else if (ret == DeviceRegResult.REGISTRATION_LIMIT) {
                String message = getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
                errorDialog = builder.create();

                errorDialog.setOnDismissListener(new LimitDialogDismissListener(this));
            } else {
                return false;
            }

            // Back and outside touches cannot close it, so the user must use a button; for
            // REGISTRATION_LIMIT the OK dismissal runs LimitDialogDismissListener.
            errorDialog.setCancelable(false);
            try {
                errorDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
                errorDialog = null;
                // If the dialog cannot be shown the activity finishes, and true is still returned.
                getActivity().finish();
            }
            return true;
        } else {
            return false;
        }
    }

    private void finishWithRegistrationError(DeviceRecord deviceRecord, DeviceRegResult ret) {
        if (getActivity() != null) {
            final String message;
            // WIFI_ERROR gets the network caution; every other result gets the connect-recorder
            // message with the device's client-side alias name formatted in.
            switch (ret) {
            case WIFI_ERROR:
                message = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                break;
            default:
                message = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER, deviceRecord.getClientSideAliasName());
                break;
            }
            ToastHelper.show(getActivity(), message, 1);
            getActivity().finish();
        }
    }

    /* progress dialog */

    private void showProgress() {
        // A new dialog is built only when none is held or the held one is not showing; a showing
        // one is left as is.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
            progressDialog.show();
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Nulled so the next showProgress builds a fresh dialog.
        progressDialog = null;
    }

}

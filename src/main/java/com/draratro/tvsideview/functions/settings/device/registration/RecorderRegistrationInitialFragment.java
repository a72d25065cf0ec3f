/*
 * Drives the first stage of registering a recorder. onCreate takes the DeviceRecord from the
 * hosting RegistrationActivity, shows a progress dialog and registers the record with the
 * application-wide DeviceConnectionManager. Later steps are reached through callback objects:
 * startInitialization runs the post-registration sequence, setupRemoteAccess and
 * registerWithPlayer either finish at once or choose a player path, and
 * startRemoteAccessRegistration picks one of three remote-access routes by device type. Shared
 * state is deviceRecord, connectionManager, the dialog fields that onDestroy dismisses, and
 * needsAppInstallCheck, which SetupCallback sets and onStart consumes. Successful and cancelled
 * flows end in finishWithCompletion, which switches the activity to the GeneralComplete scene.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionActions;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.device.NasneDeviceUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.player.PlayerPermissionChecker;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinStatus;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.epg.tuner.EpgLiveTunerChecker;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.RemoteAccessSequence;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.tvsideview.ui.sequence.chantoru.InitializationSequence;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecorderRegistrationInitialFragment extends Fragment {

    static final String logTag = RecorderRegistrationInitialFragment.class.getSimpleName();

    /**
     * Device being registered, copied from RegistrationActivity in onCreate; most methods
     * dereference it without a null check and rely on onCreate having returned early when it is
     * null.
     */
    DeviceRecord deviceRecord;

    /**
     * Application-wide manager taken from the TvSideView application; it carries out both the
     * device registration and the remote-access registration.
     */
    DeviceConnectionManager connectionManager;

    /**
     * Application context, so TelvaLinStatus lookups do not depend on the fragment still being
     * attached.
     */
    Context appContext;

    /**
     * Spinner created by showProgress and cleared by dismissProgress and onDestroy;
     * registerWithProgress uses its own local dialog instead of this field.
     */
    private ProgressDialog progressDialog;

    /**
     * Held so that onDestroy can dismiss the FORBIDDEN or REGISTRATION_LIMIT dialog if it is still
     * on screen when the fragment is destroyed.
     */
    private Dialog registrationErrorDialog;

    private Dialog messageDialog;

    private Dialog permissionDialog;

    private AlertDialog alertDialog;

    /**
     * Set by SetupCallback.onAppInstallRequired; onStart clears it and restarts player setup, so
     * the setup is restarted only once per request.
     */
    boolean needsAppInstallCheck;

    /**
     * One listener instance, built with a reference to this fragment, that is passed to
     * connectionManager.register so registration events come back here.
     */
    private final DeviceConnectionActions.ConnectionEventListener connectionListener = new ConnectionEventHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        // The cast assumes the host is an AppCompatActivity, and the cast a few lines below
        // assumes it is a RegistrationActivity; any other host throws ClassCastException.
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.IDMR_TEXT_REGIST_DEVICE);
        }

        appContext = getActivity().getApplicationContext();
        // connectionManager must be set before registerDevice runs, because registerDevice hands
        // the record to it.
        connectionManager = ((TvSideView) getActivity().getApplication()).getConnectionManager();

        RegistrationActivity activity = (RegistrationActivity) getActivity();
        deviceRecord = activity.getDeviceRecord();

        // Without a record there is nothing to register, so the activity is finished and the
        // return keeps registerDevice from dereferencing null.
        if (deviceRecord == null) {
            Logger.debug(logTag, "Device is null.");
            getActivity().finish();
            return;
        }

        registerDevice();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared before the sequence starts, so a later onStart does not launch
        // REGISTER_REMOTE_ACCESS_AFTER_STORE a second time.
        if (this.needsAppInstallCheck) {
            Logger.debug(logTag, "app install check");

            this.needsAppInstallCheck = false;
            PlayerSetupSequence
                    .start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE, this.deviceRecord,
                            new PlayerSetupCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        // Each dialog is dismissed and its field nulled before super.onDestroy, so no dialog
        // window outlives the fragment.
        Logger.debug(logTag, "onDestroy");

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (registrationErrorDialog != null) {
            registrationErrorDialog.dismiss();
        }
        registrationErrorDialog = null;

        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = null;

        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        super.onDestroy();
    }

    /**
     * Connection Managerに登録要求する.
     */
    final void registerDevice() {
        Logger.info(logTag, "ConnectionManager: register");
        Logger.debug(logTag, "mDeviceRecord.getUuid() = " + this.deviceRecord.getUuid());
        Logger.debug(logTag, "mDeviceRecord.isTelepathySupported() = " + this.deviceRecord.isTelepathySupported());
        Logger.debug(logTag, "mDeviceRecord.getTelepathyDeviceId().isEmpty() = " + this.deviceRecord.getTelepathyDeviceId().isEmpty());

        // The spinner is shown before any work starts; it stays up until a later step calls
        // dismissProgress or the fragment is destroyed.
        showProgress();

        // When the device supports telepathy but has no telepathy ID yet, a search starts with a
        // null callback next to the registration, so this fragment gets no search result from it.
        if (this.deviceRecord.isTelepathySupported() && this.deviceRecord.getTelepathyDeviceId().isEmpty()) {
            searchTelepathyDevice(null);
        }

        // DeviceRecord を追加します
        connectionManager.register(deviceRecord, this.connectionListener);
    }

    private void grantDevicePermissions(DeviceRecord deviceRecord) {
        DeviceStore deviceStore = new DeviceStore(appContext);
        // All users.
        deviceStore.put("Mobile", 4);

        if (deviceRecord.isAvVideoLiveTuner()) {
            // Recorder is included in user domain of this device.
            deviceStore.put("Mobile", 1);
        } else {
            if (EpgLiveTunerChecker.hasTuner(deviceRecord.getUuid(), appContext)) {
                // This device has tuner.
                deviceStore.put(deviceRecord.getUuid(), 1);
            }
        }

        // This device related all users.
        deviceStore.put(deviceRecord.getUuid(), 0);
    }

    /**
     * 登録完了後の動作.
     */
    final void startInitialization() {
        // Returns without doing anything when the fragment is no longer attached, because the
        // initialization sequence needs an activity.
        if (getActivity() == null) {
            return;
        }

        InitializationSequence.startAfterRegistration(getActivity(), this.deviceRecord, new InitializationCallback(this));
    }

    final void setupRemoteAccess() {
        if (getActivity() == null) {
            return;
        }

        // Devices without telepathy support skip remote access and go straight to the completion
        // scene; the others start player setup with REGISTER_REMOTE_ACCESS.
        if (!this.deviceRecord.isTelepathySupported()) {
            finishWithCompletion();
        } else {
            PlayerSetupSequence
                    .start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, this.deviceRecord,
                            new RegisterRemoteAccessCallback(this));
        }
    }

    /**
     * Non-telepathy devices complete at once. For telepathy devices, SOMCPlayer first goes through
     * the permission check, and any other DtcpPlayer value registers right away with
     * Register_With_SubSystem_TVSPlayer.
     */
    private void registerWithPlayer(DtcpPlayer type) {
        if (!this.deviceRecord.isTelepathySupported()) {
            finishWithCompletion();
        } else {
            if (type == DtcpPlayer.SOMCPlayer) {
                // SONYMoblie Player
                checkPlayerPermissions();
            } else {
                // SONY Player
                startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
            }
        }
    }

    // SONYMoblie Player Check Permissions
    private void checkPlayerPermissions() {
        boolean raPermission = PlayerPermissionChecker.hasRemoteAccessPermission(getActivity());
        boolean playerIntentPermission = PlayerPermissionChecker.hasPlayerIntentPermission(getActivity());
        Logger.debug(logTag, "RARegisterPermission : " + raPermission);
        Logger.debug(logTag, "PlayerIntentPermission : " + playerIntentPermission);

        // Permission can be acquired, register this Remote Access.
        if (raPermission && playerIntentPermission) {
            startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
            return;
        }

        // Show Permission Confirm Dialog.
        showPermissionDialog(raPermission, playerIntentPermission);
    }

    /**
     * The dialog is non-cancelable, so the user has to choose Next or Cancel. Each missing group
     * label becomes an empty string, so the formatted message can still be built.
     */
    private void showPermissionDialog(boolean raPermission, boolean playerIntentPermission) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Get Permission Group Name
            String groupName = PackagePermissionUtil.getPermissionGroupLabel(getActivity(),
                    "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
            if (groupName == null) {
                groupName = "";
            }
            // Get Permission Group Name
            String playerLabelText = PackagePermissionUtil.getPermissionGroupLabel(getActivity(),
                    "com.sonyericsson.video.player.service.permission.PLAYBACK_STATE_INTENTS");
            if (playerLabelText == null) {
                playerLabelText = "";
            }
            // Make a message
            String messageText = getString(R.string.IDMR_TEXT_MSG_MOBILE_WATCH_PERMISSION, playerLabelText, groupName);

            builder.setMessage(messageText);
            builder.setPositiveButton(R.string.IDMR_TEXT_NEXT_STRING,
                    new PermissionConfirmListener(this, raPermission, playerIntentPermission, activity));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new PermissionCancelListener(this));

            AlertDialog dialog = builder.create();
            permissionDialog = dialog;
            dialog.setCancelable(false);

            // BadTokenException is caught when the activity window is no longer valid;
            // permissionDialog still refers to the dialog, so onDestroy will dismiss it.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.error(logTag, "Show Error Dialog BadTokenException");
            }
        }
    }

    /**
     * Picks the registration route after two guards, one for a detached fragment and one for an
     * active TelvaLin transfer; the transfer case shows an OK-only message and stops.
     */
    private void startRemoteAccessRegistration(RemoteAccessClientType type) {
        if (getActivity() == null) {
            return;
        }

        if (TelvaLinStatus.getInstance(this.appContext).isTransferring()) {
            // 無線転送中は登録不可
            showErrorMessage(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TRANSFERRING);
            return;
        }

        Logger.debug(logTag, "TelepathyDeviceId().isEmpty() = "
                + this.deviceRecord.getTelepathyDeviceId().isEmpty());

        // The checks run in order, so a device for which isNasne is true always takes the
        // RemoteAccessSequence path, whatever its device type.
        if (NasneDeviceUtil.isNasne(this.deviceRecord)) {
            // nasneはxsrsを実行せずに登録する
            RemoteAccessSequence.start(getActivity(), this.deviceRecord, new SetupCallback(type));
        } else if (DeviceType.isBDR12GorLater(this.deviceRecord.getDeviceType())) {
            // BDR-12G以降のレコーダはアクセス可不可を確認→パスワード入力を実行する前にxsrs確認
            registerViaXsrs(type);
        } else {
            // それ以外のレコーダはxsrsを実行せずに登録する
            registerRemoteDevice(type);
        }
    }

    /**
     * Asks the device for its status through XsrsClient; the result goes to XsrsRegisterCallback
     * along with the client type, for the next step to use.
     */
    final void registerViaXsrs(RemoteAccessClientType type) {
        new XsrsClient(getActivity().getApplicationContext(), this.deviceRecord).requestStatus(new XsrsRegisterCallback(this, type));
    }

    /**
     * The progress spinner is dismissed first so that the retry dialog is the only one on screen.
     * The dialog is non-cancelable, so Retry or Cancel has to be chosen.
     */
    final void showRetryDialog(RemoteAccessClientType type) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        RetryClickListener registerListener = new RetryClickListener(this, type);
        CancelClickListener cancelListener = new CancelClickListener(this);

        dismissProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_DISABLE));
        builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, registerListener);
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, cancelListener);

        alertDialog = builder.create();
        Dialog dialog = alertDialog;
        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(logTag, "Show Retry Dialog BadTokenException");
            // The field is nulled when show fails, so onDestroy does not try to dismiss a dialog
            // that never appeared.
            alertDialog = null;
        }
    }

    final void registerRemoteDevice(RemoteAccessClientType type) {
        // A search is needed when either the manager holds no telepathy device for this UUID or
        // the record's ID is null or empty; RemoteAccessRetryCallback carries the type so
        // registration can resume after the search.
        if (!this.connectionManager.hasTelepathyDevice(this.deviceRecord.getUuid())
                || TextUtils.isEmpty(this.deviceRecord.getTelepathyDeviceId())) {
            searchTelepathyDevice(new RemoteAccessRetryCallback(this, type));
        } else {
            registerWithProgress(type);
        }
    }

    /**
     * Uses a local ProgressDialog rather than the progressDialog field and hands it to both
     * callbacks, so closing it is left to them and onDestroy does not touch it.
     */
    final void registerWithProgress(RemoteAccessClientType type) {
        Logger.info(logTag, "startRegistrationRemoteDevice");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
        dialog.show();

        ProgressDismissCallback progressDismissCallback = new ProgressDismissCallback(this, dialog);

        this.connectionManager.registerRemoteAccess(this.deviceRecord, type, new RegistrationResultCallback(this, dialog, progressDismissCallback));
    }

    private void searchTelepathyDevice(SearchTelepathyDeviceSequence.Callback callback) {
        Logger.info(logTag, "startSearchTelepathyDevice");

        // The callback may be null, as it is when called from registerDevice.
        SearchTelepathyDeviceSequence.start(getActivity(), this.deviceRecord, callback, false);
    }

    final void finishWithCompletion() {
        if (getActivity() == null) {
            return;
        }

        // SetupCallback's error and cancel paths and PermissionCallback's failure paths also end
        // here, so this release covers those flows as well.
        SearchTelepathyDeviceSequence.release();

        RegistrationActivity activity = (RegistrationActivity) getActivity();
        activity.changeScene(RegistrationActivity.RegistSceneType.GeneralComplete, createCompleteArguments());
    }

    private Bundle createCompleteArguments() {
        Bundle args = new Bundle();

        // Only the UUID is passed on to the complete scene, under the key "settings_device_uuid".
        args.putString("settings_device_uuid", deviceRecord.getUuid());

        return args;
    }

    private void showErrorMessage(int resId) {
        if (getActivity() == null) {
            return;
        }

        String msg = getActivity().getString(resId);

        // Returns before formatting when the fragment is detached; showMessage checks the same
        // thing again because it can also be called on its own.
        showMessage(msg);
    }

    private void showMessage(String msg) {

        if (getActivity() == null) {
            return;
        }

        // OK-only dialog whose dismissal goes to ErrorDismissListener; if showing it fails, the
        // field is nulled so onDestroy skips it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(msg);
        builder.setPositiveButton(
                R.string.IDMR_TEXT_COMMON_OK_STRING, null);

        messageDialog = builder.create();
        messageDialog.setOnDismissListener(new ErrorDismissListener(this));
        try {
            messageDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(logTag, e.getClass().getSimpleName());
            messageDialog = null;
        }
    }

    final void showMessageWithDetails(String message, String key, String value) {
        final DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(getActivity());
        // The details map always holds exactly one entry, built from key and value; dismissal goes
        // to MessageDismissListener instead of ErrorDismissListener.
        Map<String, String> details = new HashMap<String, String>(1);

        details.put(key, value);
        builder.setDetailedMessage(message, details);

        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

        messageDialog = builder.create();
        messageDialog.setOnDismissListener(new MessageDismissListener(this));
        try {
            messageDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(logTag, e.getClass().getSimpleName());
            messageDialog = null;
        }
    }

    /**
     * Returns true when it has taken care of the error code, which applies only to FORBIDDEN and
     * REGISTRATION_LIMIT; it returns false for any other code or when the fragment is detached,
     * leaving the caller to handle it some other way.
     */
    private boolean handleRegistrationError(DeviceRecord deviceRecord, DeviceRegResult errorCode) {
        if (getActivity() == null) {
            return false;
        }

        if (errorCode == DeviceRegResult.FORBIDDEN) {
            // 403が返却された
            int messageId = NasneDeviceUtil.isNasne(deviceRecord) ? R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_NASNE
                    : DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) ? R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS_BDR12G
                    : R.string.IDMR_TEXT_ERRMSG_REGIST_RECORDER_ACCESS;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(messageId);
            // Retryボタン
            builder.setPositiveButton(R.string.IDMR_TEXT_RETRY,
                    new ForbiddenRetryListener(this));
            // Cancelボタン
            builder.setNegativeButton(
                    R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                    new ForbiddenCancelListener(this));
            this.registrationErrorDialog = builder.create();
        } else if (errorCode == DeviceRegResult.REGISTRATION_LIMIT) {
            String message = getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(
                    getActivity());
            builder2.setMessage(message);
            builder2.setPositiveButton(
                    R.string.IDMR_TEXT_COMMON_OK_STRING, null);
            this.registrationErrorDialog = builder2.create();
            this.registrationErrorDialog
                    .setOnDismissListener(new LimitDismissListener(this));
        } else {
            return false;
        }

        // Both handled branches assign the dialog, so it is non-null here; making it
        // non-cancelable forces a button choice.
        this.registrationErrorDialog.setCancelable(false);

        try {
            // 登録エラーダイアログ表示
            this.registrationErrorDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(logTag, "Add Registration Show Error Dialog BadTokenException");
            registrationErrorDialog = null;
            // If the dialog cannot be shown, the user has no way to respond, so the activity is
            // finished and true is still returned.
            getActivity().finish();
        }

        return true;
    }

    final void showConnectionError(DeviceRecord deviceRecord, DeviceRegResult errorCode) {
        if (getActivity() == null) {
            return;
        }

        String message = null;
        // WIFI_ERROR gets the network caution message, and any other code gets a message naming
        // the device by its client-side alias; in every case the activity is finished after the
        // toast.
        switch (errorCode) {
            case WIFI_ERROR :
                message = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                break;
            default:
                message = getString(R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER, deviceRecord.getClientSideAliasName());
        }
        ToastHelper.show(getActivity(),
                message,
                Toast.LENGTH_LONG);

        getActivity().finish();
    }


    /**
     * Non-cancelable, so the user cannot close it while registration or a search is still running.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
        progressDialog.show();
    }

    /**
     * Null-safe and idempotent, so it can be called whether or not a spinner is showing.
     */
    final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Receives the outcome of RemoteAccessSequence on the isNasne route; as an inner class it
     * reads the fragment's deviceRecord and connectionManager directly.
     */
    class SetupCallback implements RemoteAccessSequence.RemoteAccessSequenceCallback {
        RemoteAccessClientType clientType;

        public SetupCallback(RemoteAccessClientType type) {

            this.clientType = type;

            // The field is assigned first, but a null type still fails construction, so callers
            // have to pass a real client type.
            if (type == null) {
                throw new IllegalArgumentException("need RemoteAccessClientType");
            }
        }

        @Override
        public void onComplete() {
            // 完了時

            RegisterCompleteCallback callback = new RegisterCompleteCallback(this);

            // Example: ready, telepathy device known and ID non-empty, but the capability map has
            // neither TP_NEXTV_RA nor TP_DTCP_RA; the stored device is then cleared and the search
            // starts again. If any of the three conditions fails, it searches without clearing.
            if (connectionManager.isRemoteAccessReady(deviceRecord.getUuid())
                    && connectionManager.hasTelepathyDevice(deviceRecord.getUuid())
                    && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
                Map<DeviceCapability, String> capabilityMap = deviceRecord.getTelepathyDeviceCapabilityMap();

                if (capabilityMap != null
                        && (capabilityMap.containsKey(DeviceCapability.TP_NEXTV_RA) || capabilityMap
                        .containsKey(DeviceCapability.TP_DTCP_RA))) {
                    // RA可能なTelepathyDeviceがあれば登録を進める
                    registerWithProgress(this.clientType);
                } else {
                    // RA可能なTelepathyDeviceがない場合には検索からやり直す
                    Logger.debug(logTag, "no RA capability");
                    // The spinner comes back because the search that follows runs without its own
                    // progress indicator from this fragment.
                    showProgress();
                    connectionManager.clearTelepathyDevice(deviceRecord.getUuid());
                    searchTelepathyDevice(callback);
                }
            } else {
                Logger.debug(logTag, "no Telepathy Device ID");
                showProgress();
                searchTelepathyDevice(callback);
            }
        }

        @Override
        public void onError() {
            // エラー、キャンセル時

            finishWithCompletion();
        }

        @Override
        public void onPlayerSelectCancelled() {
            // プレイヤー選択キャンセル時

            finishWithCompletion();
        }

        @Override
        public void onAppInstallRequired() {
            // Only sets the flag; the actual setup restart happens in onStart.
            needsAppInstallCheck = true;
        }
    }

    /**
     * Receives the runtime permission result for the SOMCPlayer path. The constructor copies the
     * requested permissions, so later changes to the caller's list do not affect onDenied.
     */
    class PermissionCallback implements RequestPermissionDialog.PermissionResultListener {
        private List<String> permissionList = new ArrayList<>();

        public PermissionCallback(
                List<String> permissionList) {
            this.permissionList.addAll(permissionList);
        }

        @Override
        public void onAlreadyGranted() {
            // 権限要求時にPermissionがすでにあった場合
            startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
        }

        @Override
        public void onGranted(List<String> grantedList) {
            // 権限要求時に許可された場合
            if (grantedList.contains("com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA")) {
                startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
            } else {
                String groupName = PackagePermissionUtil.getPermissionGroupLabel(getActivity(),
                        "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
                if (groupName != null) {
                    ToastHelper.show(getActivity(),
                            getString(R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, groupName),
                            Toast.LENGTH_LONG);
                }

                finishWithCompletion();
            }
        }

        @Override
        public void onDenied() {
            // 権限要求時に拒否された場合
            if (this.permissionList.contains("com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA")) {
                String groupName = PackagePermissionUtil.getPermissionGroupLabel(getActivity(),
                        "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
                if (groupName != null) {
                    ToastHelper.show(getActivity(),
                            getString(R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, groupName),
                            Toast.LENGTH_LONG);
                }

                finishWithCompletion();
            } else {
                startRemoteAccessRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
            }
        }

        @Override
        public void onCancelled() {
            // Cancelled
            finishWithCompletion();
        }
    }
}

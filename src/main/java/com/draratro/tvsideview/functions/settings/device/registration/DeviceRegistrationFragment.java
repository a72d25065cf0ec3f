/*
 * Runs device registration for the device record supplied by the hosting RegistrationActivity,
 * then continues into remote-access setup for devices that support it. onCreate shows a progress
 * dialog and asks the shared DeviceConnectionManager to register. The registration listener either
 * continues after success or turns the result into an error dialog or a toast. After success,
 * selectRegistrationFlow picks one of three routes by device kind: RemoteAccessSequence with a
 * SetupCallback, an XSRS status check, or a telepathy search followed by registerRemoteAccess. The
 * flows end in showCompleteScene or by finishing the activity, often when a dialog is dismissed.
 * The dialog fields and the needsSetup flag are shared across these asynchronous callbacks, and
 * onDestroy dismisses the dialogs.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.player.RegisterHelper;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.RemoteAccessSequence;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.RemoteAccessRegistErrorDialog;

import java.util.HashMap;
import java.util.Map;

import devicecontrol.ChannelTuner;
import app.devices.DeviceRecordUtils;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog2;
import app.content2.DownloadCanceller;
import app.permission.PhonePermissionDialog;

public class DeviceRegistrationFragment extends Fragment {

    public static final String TAG = "b";

    /**
     * Application context taken in onCreate rather than the activity, so it can still be used
     * after the activity is gone; the registration listener casts it to TvSideView to reach the
     * activity log.
     */
    public Context context;
    /**
     * Fragment-level progress dialog opened by showProgressDialog and closed by
     * dismissProgressDialog; registerRemoteAccess keeps its own local progress dialog and never
     * touches this field.
     */
    public ProgressDialog2 progressDialog;
    /**
     * Holds the dialog built by handleRegistrationError; it is set back to null when showing it
     * throws.
     */
    public Dialog errorDialog;
    /**
     * Each new message or link dialog overwrites this field, so onDestroy can dismiss only the
     * most recent one.
     */
    public Dialog messageDialog;
    public Dialog pendingDialog;
    public AlertDialog alertDialog;
    /**
     * Starts as the activity's record and is replaced by the record passed back after a successful
     * remote-access registration, so later steps and the completion scene use that returned
     * record.
     */
    public DeviceRecord deviceRecord;
    public DeviceConnectionManager remoteAccessClient;
    /**
     * Set by SetupCallback.onPause and consumed once by onStart to resume remote-access setup when
     * the fragment becomes visible again.
     */
    public boolean needsSetup;

    /**
     * Receives the result of remoteAccessClient.register issued in startRegistration; that call
     * can be repeated by the Retry button of the FORBIDDEN dialog.
     */
    public final RegistrationController.RegistrationListener registrationListener = new RegistrationController.RegistrationListener() {

        @Override
        public void onRegistrationResult(DeviceRecord deviceRecord, DeviceRegResult result, IrccController irccClient) {
            deviceRecord.getClientAliasName();
            result.name();
            TvSideView tvSideView = (TvSideView) context;
            // The activity log is called for every result, including SUCCESS, before the switch
            // decides what happens next.
            tvSideView.getActivityLog().reportRegisterError(result, deviceRecord);
            // The progress dialog is closed before any branch runs, so the dialogs, toasts and
            // scenes that follow are not hidden behind it.
            dismissProgressDialog();

            switch (result) {
                case SUCCESS:
                    // The activity can be detached by the time this asynchronous result arrives;
                    // in that case the uuid is not handed back, but the remaining success steps
                    // still run.
                    if (getActivity() != null) {
                        ((RegistrationActivity) getActivity()).setDeviceResult(deviceRecord.getUuid());
                    }

                    applyDeviceSettings(deviceRecord);

                    // This writes to the fragment's own record, while applyDeviceSettings above
                    // uses the record passed to the listener.
                    DeviceRegistrationFragment.this.deviceRecord.setRecordingSupported(true);
                    verifyRegistration();
                    break;

                case REGISTRATION_LIMIT:
                case FORBIDDEN:
                    // Show registration error dialog if possible, otherwise report error.
                    if (!handleRegistrationError(deviceRecord, result)) {
                        reportRegistrationFailure(deviceRecord, result);
                    }
                    break;

                case MAYBE_OFFLINE:
                    // An offline-looking device has its entry removed from the connection manager
                    // by uuid before the failure toast is shown.
                    remoteAccessClient.removeDevice(deviceRecord.getUuid());
                    reportRegistrationFailure(deviceRecord, result);
                    break;

                default:
                    // Every other result, WIFI_ERROR included, goes through the toast-and-finish
                    // path.
                    reportRegistrationFailure(deviceRecord, result);
                    break;
            }
        }

        @Override
        public void onDeviceId(String deviceId) {
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.IDMR_TEXT_DEVICE_REGISTRATION_BUTTON);
        }

        context = getActivity().getApplicationContext();
        remoteAccessClient = ((TvSideView) getActivity().getApplication()).getDeviceConnectionManager();

        deviceRecord = ((RegistrationActivity) getActivity()).getDeviceRecord();

        // Without a record there is nothing to register, so the activity closes, and the return
        // keeps startRegistration from running on a null record.
        if (deviceRecord == null) {
            getActivity().finish();
            return;
        }

        // Registration starts from onCreate, so each creation of this fragment starts a new
        // attempt.
        startRegistration();
    }

    /**
     * Every dialog is dismissed and its reference dropped here so that no dialog window outlives
     * the fragment.
     */
    @Override
    public void onDestroy() {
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

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }

        pendingDialog = null;

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the setup only after SetupCallback.onPause has set the flag; clearing it first
        // stops later onStart calls from starting the sequence again.
        if (!needsSetup) {
            return;
        }

        needsSetup = false;
        // On success, a device without telepathy support goes straight to the completion scene;
        // any other device continues into the remote-access flow with the TVSPlayer subsystem.
        PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE,
                deviceRecord, new PlayerSetupSequence.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        if (!deviceRecord.isTelepathySupported()) {
                            showCompleteScene();
                            return;
                        }
                        selectRegistrationFlow(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
                    }
                });
    }

    /**
     * Resolves the string resource and shows it in a plain message dialog; it is a no-op when the
     * fragment is detached.
     */
    private void showMessage(int resId) {
        if (getActivity() == null) {
            return;
        }

        String msg = getActivity().getString(resId);
        showMessageDialog(msg);
    }

    /**
     * The OK button has no listener and only dismisses the dialog. Any dismissal, whether by OK or
     * back, triggers the dismiss listener and leads to the completion scene.
     */
    private void showMessageDialog(String message) {
        if (getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        builder.setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null);

        messageDialog = builder.create();
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showCompleteScene();
            }
        });

        // When the window token is no longer valid, show throws BadTokenException; the field is
        // cleared, and because the dialog never appeared, its dismiss listener never shows the
        // completion scene.
        try {
            messageDialog.show();
        } catch (WindowManager.BadTokenException e) {
            messageDialog = null;
        }
    }

    /**
     * Same dismissal behaviour as showMessageDialog, but the body can contain a link. Callers
     * append linkText to the message, for example message + "\n" + linkMessage, and the one-entry
     * map pairs that text with its URL.
     */
    private void showLinkDialog(String message, String linkText, String linkUrl) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());

        Map<String, String> linkTexts = new HashMap<>(1);
        linkTexts.put(linkText, linkUrl);
        dialog.setMessageWithLinks(message, linkTexts);

        dialog.setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null);

        messageDialog = dialog.create();
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showCompleteScene();
            }
        });

        try {
            messageDialog.show();
        } catch (WindowManager.BadTokenException e) {
            messageDialog = null;
        }
    }

    /**
     * Non-cancelable, so only code can close it. It overwrites the field, which
     * dismissProgressDialog later closes.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog2(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_CONNECEITNG_TO_DEVICE));
        progressDialog.show();
    }

    /**
     * Shows progress and issues the registration; the result arrives later in
     * registrationListener.
     */
    private void startRegistration() {
        deviceRecord.getUuid();
        deviceRecord.isTelepathySupported();
        deviceRecord.getTelepathyDeviceId().isEmpty();
        showProgressDialog();

        // A telepathy-capable record with no telepathy device id gets a search started with no
        // result callback, running alongside the registration request below.
        if (deviceRecord.isTelepathySupported() && deviceRecord.getTelepathyDeviceId().isEmpty()) {
            searchTelepathyDevice(null);
        }

        remoteAccessClient.register(deviceRecord, registrationListener);
    }

    /**
     * Writes entries to LastControlDeviceStore in a fixed order. First it saves "Mobile" with 4.
     * For type 1 it saves "Mobile" for a live-tuner device, otherwise the uuid when ChannelTuner
     * reports core TV for it, and nothing when neither holds. Last it saves the uuid with 0.
     * Example: no live tuner but core TV available gives ("Mobile",4), (uuid,1), (uuid,0).
     */
    public final void applyDeviceSettings(DeviceRecord deviceRecord) {
        LastControlDeviceStore store = new LastControlDeviceStore(context);

        store.saveDeviceForType("Mobile", 4);

        if (deviceRecord.isAvVideoLiveTuner()) {
            store.saveDeviceForType("Mobile", 1);
        } else if (ChannelTuner.isCoreTvAvailable(deviceRecord.getUuid(), context)) {
            store.saveDeviceForType(deviceRecord.getUuid(), 1);
        }

        store.saveDeviceForType(deviceRecord.getUuid(), 0);
    }

    /**
     * Returns true when it has taken over the result, either by showing a dialog or by finishing
     * the activity after a failed show, and false when the caller should report the failure
     * itself.
     */
    public final boolean handleRegistrationError(DeviceRecord deviceRecord, DeviceRegResult result) {
        int resId;

        if (getActivity() == null) {
            return false;
        }

        switch (result) {
            case FORBIDDEN:
                // The BDR check comes before the 12G-or-later check, so a record that matches both
                // gets the BDR text.
                if (DeviceRecordUtils.isBdr(deviceRecord)) {
                    resId = R.string.IDMR_TEXT_ERR_REGIST_OVER_BDR;
                } else if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
                    resId = R.string.IDMR_TEXT_ERR_REGIST_OVER_12GBDR;
                } else {
                    resId = R.string.IDMR_TEXT_ERR_REGIST_OVER_REMOTE_TV;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(resId);
                builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs the whole registration again, including a new progress dialog
                        // and possibly a new telepathy search.
                        startRegistration();
                    }
                });
                builder.setNegativeButton(R.string.IDMR_TEXT_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });

                errorDialog = builder.create();
                break;

            case REGISTRATION_LIMIT:
                String errorMessage = getString(R.string.IDMR_TEXT_AV_IPADDR_FULL);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

                builder2.setMessage(errorMessage);
                builder2.setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null);

                errorDialog = builder2.create();
                // The limit error cannot be retried, so any dismissal of this dialog closes the
                // activity.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                break;

            default:
                // NOP
                return false;

        }

        // Non-cancelable, so the dialog can only be closed through its buttons.
        errorDialog.setCancelable(false);

        try {
            errorDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // If the dialog cannot be shown, the activity is finished instead; the method still
            // returns true so the caller does not also show a toast.
            errorDialog = null;
            getActivity().finish();
        }

        return true;
    }

    /**
     * WIFI_ERROR gets its own text, and every other result gets a message formatted with the
     * device's client alias name. The long toast is shown and then the activity finishes.
     */
    public final void reportRegistrationFailure(DeviceRecord deviceRecord, DeviceRegResult result) {
        if (getActivity() == null) {
            return;
        }

        String message;
        switch (result) {
            case WIFI_ERROR:
                message = getString(R.string.IDMR_TEXT_ERROR_REGIST_WIFI_CONNECT_ERROR);
                break;

            default:
                String alias = deviceRecord.getClientAliasName();
                message = getString(R.string.IDMR_TEXT_ERROR_REGIST_OPERATE_DEVICE_PROBLEM, alias);
                break;
        }

        ToastUtil.showToast(getActivity(), message, Toast.LENGTH_LONG);

        getActivity().finish();
    }

    /**
     * Continues after a successful registration. A device without telepathy support is done at
     * this point; a telepathy device goes through the phone-state permission request, whose
     * callbacks lead either to a help-link dialog or to remote-access setup.
     */
    public final void verifyRegistration() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!deviceRecord.isTelepathySupported()) {
            showCompleteScene();
            return;
        }

        PhonePermissionDialog phonePermissionDialog = new PhonePermissionDialog(activity);
        phonePermissionDialog.requestPhoneStatePermission(deviceRecord, new PhonePermissionDialog.PhonePermissionCallback() {
            @Override
            public void onGranted() {
                // This branch shows the rationale text with a link to FAQ 68; dismissing that
                // dialog reaches the completion scene through showLinkDialog.
                String message = PhonePermissionDialog.getRationaleMessage(activity, deviceRecord);
                final String linkMessage = getActivity().getString(R.string.IDMR_TEXT_BUTTON_MORE_SETTINGS);
                showLinkDialog(message + "\n" + linkMessage, linkMessage, HelpLinkAddress.getFaq68Url());
            }

            @Override
            public void onDenied() {
                RAManager manager = RAManager.getInstance();

                // This branch starts the RAManager and runs the REGISTER_REMOTE_ACCESS setup
                // sequence, then enters selectRegistrationFlow with the TVSPlayer subsystem on
                // success.
                manager.start5(activity.getApplicationContext());
                PlayerSetupSequence.start(activity, PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS,
                        deviceRecord, new PlayerSetupSequence.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                selectRegistrationFlow(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer);
                            }
                        });
            }
        });
    }

    private void showCompleteScene() {
        if (getActivity() == null) {
            return;
        }
        // The telepathy search sequence is cancelled before the scene changes, so a search started
        // earlier in this flow does not keep running.
        SearchTelepathyDeviceSequence.cancel();

        ((RegistrationActivity) getActivity()).showSceneBackwardWithArgs(
                RegistrationActivity.RegistSceneType.GeneralComplete, createSceneArguments());
    }

    /**
     * Uses the current deviceRecord field, which may already have been replaced by the record from
     * remote-access registration.
     */
    private Bundle createSceneArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("settings_device_uuid", deviceRecord.getUuid());
        return arguments;
    }

    /**
     * A search is needed when the connection manager does not list the uuid as registered or the
     * record has no telepathy device id; otherwise remote-access registration starts at once.
     */
    public final void searchOrRegisterTelepathy(final RemoteAccessClientType clientType) {
        if (!remoteAccessClient.isRegisteredUuid(deviceRecord.getUuid())
                || TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            SearchTelepathyDeviceSequence.ResultCallback searchCallback = new SearchTelepathyDeviceSequence.ResultCallback() {

                @Override
                public void onResult(DeviceRecord deviceRecord,
                        SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult result) {

                    // The search finishes asynchronously, so its result is ignored once the
                    // activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.success) {
                        registerRemoteAccess(clientType);
                    } else {
                        String message;
                        HelpLinkAddress.RecorderRemoteRegisterHelpUrlType type;

                        // The error text depends on the client type and on whether the device is
                        // 12G-or-later, and the help-URL type depends only on the client type.
                        // Dismissing the link dialog leads to the completion scene.
                        if (clientType == RemoteAccessClientType.Register_Without_SubSystem) {
                            message = DeviceType.isBDR12GorLater(DeviceRegistrationFragment.this.deviceRecord.getDeviceType()) ?
                                    getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_FUNCTION_NOT_FOUND_12G)
                                    : getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_FUNCTION_NOT_FOUND);
                            type = HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_FUNCTION_NOT_FOUND;
                        } else {
                            message = DeviceType.isBDR12GorLater(DeviceRegistrationFragment.this.deviceRecord.getDeviceType()) ?
                                    getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_WATCH_NOT_FOUND_12G)
                                    : getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_WATCH_NOT_FOUND);
                            type = HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH_NOT_FOUND;
                        }

                        final String linkMessage = getActivity().getString(R.string.IDMR_TEXT_BUTTON_MORE_SETTINGS);

                        showLinkDialog(message + "\n" + linkMessage, linkMessage,
                                HelpLinkAddress.getRemoteRegisterHelpUrl(type));
                    }
                }
            };

            searchTelepathyDevice(searchCallback);
        } else {
            registerRemoteAccess(clientType);
        }
    }

    public final void searchTelepathyDevice(SearchTelepathyDeviceSequence.ResultCallback callback) {
        // The callback can be null, as in startRegistration, where the search result is not used.
        SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, callback, false);
    }

    public final void registerRemoteAccess(final RemoteAccessClientType clientType) {
        registerRemoteAccess(clientType, null);
    }

    /**
     * When dialog is null, a new non-cancelable progress dialog is created and shown. When one is
     * passed in, it is already on screen from an outer call and is reused, so the chained call
     * keeps a single indicator. Remote-access registration runs first; on success the telepathy
     * connection follows, except for the Without_SubSystem type, which chains into a TVSPlayer
     * registration.
     */
    public final void registerRemoteAccess(final RemoteAccessClientType clientType, ProgressDialog2 dialog) {
        final ProgressDialog2 progressDialog = ((dialog == null) ?
                (new ProgressDialog2(getActivity())) : dialog);

        if (dialog == null) {
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.IDMR_TEXT_CONNECEITNG_TO_DEVICE));
            progressDialog.show();
        }

        // Only used after remote-access registration succeeds for a client type other than
        // Register_Without_SubSystem; it handles the result of connectDeviceStrict.
        final TelepathyConnectUtil.RegisterResultCallback connectCallback =
                new TelepathyConnectUtil.RegisterResultCallback() {

                    @Override
                    public void onResult(RegisterHelper.ResultCode code, long timeMills) {
                        progressDialog.dismiss();

                        String title;
                        String message;
                        String url;

                        // For a BDR the result code is not examined. A storage check runs instead,
                        // and its success, cancel and error outcomes all show the same expiry
                        // help-link dialog, while pause does nothing. The return skips the
                        // code-based handling below.
                        if (DeviceRecordUtils.isBdr(deviceRecord)) {
                            RemoteAccessSequence.startStorageCheck(getActivity(), deviceRecord, new RemoteAccessSequence.Callback2() {
                                @Override
                                public void onSuccess() {
                                    String title = getActivity().getString(R.string.IDMR_TEXT_ERROR_DTCPIP_SERVER_STOPPED2);
                                    String message = getActivity().getString(R.string.IDMR_TEXT_EXPIRE_HELP_LINK);
                                    showLinkDialog(title + "\n" + message, message,
                                            HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER));
                                }

                                @Override
                                public void onCancel() {
                                    String title = getActivity().getString(R.string.IDMR_TEXT_ERROR_DTCPIP_SERVER_STOPPED2);
                                    String message = getActivity().getString(R.string.IDMR_TEXT_EXPIRE_HELP_LINK);
                                    showLinkDialog(title + "\n" + message, message,
                                            HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER));
                                }

                                @Override
                                public void onError() {
                                    String title = getActivity().getString(R.string.IDMR_TEXT_ERROR_DTCPIP_SERVER_STOPPED2);
                                    String message = getActivity().getString(R.string.IDMR_TEXT_EXPIRE_HELP_LINK);
                                    showLinkDialog(title + "\n" + message, message,
                                            HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER));
                                }

                                @Override
                                public void onPause() {
                                }

                            });

                            return;
                        }

                        if (code == RegisterHelper.ResultCode.FAILED) {
                            // On FAILED, the remote-play registration is cleared (flag false, time
                            // -1, no DTCP players) and saved asynchronously before any dialog is
                            // shown.
                            deviceRecord.setRemotePlayRegistered(false);
                            deviceRecord.setRemotePlayRegisteredDateTimeInMillis(-1L);
                            deviceRecord.clearDtcpPlayers();
                            DeviceDbAccessor.getInstance().updateAsync(deviceRecord);

                            // A nonzero timeMills shows the general remote-access error dialog,
                            // which leads to the completion scene when dismissed; zero falls
                            // through to the different-login message with the FAQ 63 link.
                            if (timeMills != 0) {
                                RemoteAccessRegistErrorDialog.show(
                                        getActivity(), deviceRecord,
                                        RemoteAccessListener.RARegResult.GENERAL_ERROR,
                                        HelpLinkAddress.RedirectFrom.NEW_DEVICE_RA_REGISTRATION_FAILED,
                                        RemoteAccessClientType.Register_With_SubSystem_TVSPlayer,
                                        RemoteAccessRegistErrorDialog.AccsessType.NEW_DEVICE,
                                        new RemoteAccessRegistErrorDialog.DismissListener() {

                                            @Override
                                            public void onDismiss2() {
                                                showCompleteScene();
                                            }
                                        });

                                return;
                            }

                            title = getActivity().getString(R.string.IDMR_TEXT_ERROR_TV_LOGIN_DIFFERENT);
                            message = getActivity().getString(R.string.IDMR_TEXT_BUTTON_MORE_SETTINGS);
                            url = HelpLinkAddress.getFaq63Url();
                        } else {
                            // Every code other than FAILED lands here and shows the expiry help
                            // link.
                            title = getActivity().getString(R.string.IDMR_TEXT_ERROR_DTCPIP_SERVER_STOPPED2);
                            message = getActivity().getString(R.string.IDMR_TEXT_EXPIRE_HELP_LINK);
                            url = HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER);
                        }

                        // Dismissing this dialog leads to the completion scene, like the other
                        // paths in this callback.
                        showLinkDialog(title + "\n" + message, message, url);
                    }

                };

        RemoteAccessListener.UnregistrationCallback callback = new RemoteAccessListener.UnregistrationCallback() {

            @Override
            public void onResult(DeviceRecord deviceRecord, RemoteAccessListener.RARegResult result) {
                // On any non-SUCCESS result, the progress dialog is closed and the error dialog is
                // shown; dismissing it reaches the completion scene.
                if (result != RemoteAccessListener.RARegResult.SUCCESS) {
                    progressDialog.dismiss();

                    RemoteAccessRegistErrorDialog.show(
                            getActivity(), deviceRecord, result,
                            HelpLinkAddress.RedirectFrom.NEW_DEVICE_RA_REGISTRATION_FAILED,
                            clientType,
                            RemoteAccessRegistErrorDialog.AccsessType.NEW_DEVICE,
                            new RemoteAccessRegistErrorDialog.DismissListener() {

                                @Override
                                public void onDismiss2() {
                                    showCompleteScene();
                                }
                            });

                    return;
                }

                // The record returned by the registration replaces the field, so the connect step
                // below and the completion scene use it.
                DeviceRegistrationFragment.this.deviceRecord = deviceRecord;

                if (clientType == RemoteAccessClientType.Register_Without_SubSystem) {
                    DownloadCanceller downloadCanceller = DownloadCanceller.getInstance(context);

                    // While a download session is active, the chained registration is not started;
                    // the message dialog explains why and leads to the completion scene.
                    if (downloadCanceller.isSessionActive()) {
                        progressDialog.dismiss();
                        showMessage(R.string.IDMR_TEXT_ERR_REGIST_DOWNLOADING);
                        return;
                    }

                    // Chains into a second registration with the TVSPlayer subsystem, passing this
                    // same progress dialog so the second call does not open another one.
                    registerRemoteAccess(RemoteAccessClientType.Register_With_SubSystem_TVSPlayer, progressDialog);
                    return;
                }

                // The connect result arrives in connectCallback, which dismisses the progress
                // dialog.
                TelepathyConnectUtil.getInstance(getActivity()).connectDeviceStrict(
                        DeviceRegistrationFragment.this.deviceRecord.getUuid(), connectCallback);
            }

        };

        remoteAccessClient.registerRemoteAccess(deviceRecord, clientType, callback);
    }

    /**
     * Asks the device for its XSRS status flag. A true flag continues to the telepathy search or
     * registration. A false flag or any SOAP status report shows the confirmation dialog, whose
     * Retry calls this method again, so the check can repeat until the flag is true or the user
     * cancels.
     */
    public final void checkXsrsReservation(final RemoteAccessClientType clientType) {
        Context context = getActivity().getApplicationContext();
        XsrsClient client = new XsrsClient(context, deviceRecord);
        client.getStatusFlag(new XsrsCallbacks.BooleanResultListener() {

            @Override
            public void onResult(boolean result) {
                if (result) {
                    searchOrRegisterTelepathy(clientType);
                } else {
                    showRemoteAccessConfirmDialog(clientType);
                }

            }

            @Override
            public void onStatus(SoapStatus status) {
                showRemoteAccessConfirmDialog(clientType);
            }

        });
    }

    /**
     * Checks run in a fixed order: a detached fragment returns; an active download blocks only the
     * TVSPlayer type; a BDR goes through RemoteAccessSequence with a SetupCallback; a 12G-or-later
     * device gets the XSRS check; anything else searches or registers directly. Example: a 12G
     * device with Register_Without_SubSystem during a download still reaches the XSRS check.
     */
    public final void selectRegistrationFlow(RemoteAccessClientType clientType) {
        if (getActivity() == null) {
            return;
        }
        DownloadCanceller downloadCanceller = DownloadCanceller.getInstance(context);
        if (downloadCanceller.isSessionActive() && clientType == RemoteAccessClientType.Register_With_SubSystem_TVSPlayer) {
            showMessage(R.string.IDMR_TEXT_ERR_REGIST_DOWNLOADING);
            return;
        }

        deviceRecord.getTelepathyDeviceId().isEmpty();

        if (DeviceRecordUtils.isBdr(deviceRecord)) {
            RemoteAccessSequence.startRegistration(getActivity(), deviceRecord, new SetupCallback(clientType));
            return;
        }

        if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
            checkXsrsReservation(clientType);
        } else {
            searchOrRegisterTelepathy(clientType);
        }
    }

    /**
     * The fragment's progress dialog is closed first so this choice is visible. Without_SubSystem,
     * or a device type with XSRS reservation, gets the DLNA explanation text and every other case
     * gets the remote-access setting text. Retry repeats the XSRS check and Cancel goes to the
     * completion scene.
     */
    public final void showRemoteAccessConfirmDialog(final RemoteAccessClientType clientType) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkXsrsReservation(clientType);
            }
        };

        final DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCompleteScene();
            }
        };

        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message;
        if (clientType == RemoteAccessClientType.Register_Without_SubSystem || deviceRecord.getDeviceType().isXsrsReservation()) {
            message = context.getString(R.string.IDMR_TEXT_DLNA_REGISTRATION_CONFIRM_EXPLANATION);
        } else {
            message = context.getString(R.string.IDMR_TEXT_CHECK_REMOTE_ACCESS_SETTING_2);
        }

        builder.setMessage(message);
        builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, buttonClickListener);
        builder.setNegativeButton(R.string.IDMR_TEXT_BUTTON_CANCEL, cancelButtonClickListener);

        Dialog dialog = builder.create();
        // Non-cancelable, so the user must choose Retry or Cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Null-safe and clears the field, so calling it again, or after onDestroy has cleared the
     * field, does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Receives the outcome of RemoteAccessSequence.startRegistration for BDR devices and carries
     * the client type into the following search or registration.
     */
    public class SetupCallback implements RemoteAccessSequence.Callback2 {

        public RemoteAccessClientType clientType;

        /**
         * The type is assigned before the null check, but a null type makes the constructor throw,
         * so no instance ever holds null.
         */
        public SetupCallback(RemoteAccessClientType clientType) {
            this.clientType = clientType;

            if (clientType == null) {
                throw new IllegalArgumentException("need RemoteAccessClientType");
            }
        }

        /**
         * A device that the manager contains and lists as registered, with a telepathy id, goes
         * straight to registration when its capability map has TP_NEXTV_RA or TP_DTCP_RA. Without
         * either capability, its entry is removed and the search runs again. Any other device
         * simply starts the search, each time behind the fragment's progress dialog.
         */
        @Override
        public void onSuccess() {
            SearchTelepathyDeviceSequence.ResultCallback searchCallback = new SearchTelepathyDeviceSequence.ResultCallback() {

                @Override
                public void onResult(DeviceRecord record, SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult result) {
                    // The progress dialog opened before the search is closed first, because
                    // registerRemoteAccess opens its own.
                    dismissProgressDialog();
                    if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.success) {
                        registerRemoteAccess(clientType);
                    } else {
                        String message;
                        HelpLinkAddress.RecorderRemoteRegisterHelpUrlType type;

                        // Unlike searchOrRegisterTelepathy, the text here depends only on the
                        // client type and not on the device generation.
                        if (clientType == RemoteAccessClientType.Register_Without_SubSystem) {
                            message = getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_WATCH_NOT_FOUND1);
                            type = HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_FUNCTION;
                        } else {
                            message = getActivity().getString(R.string.IDMR_ERR_REGIST_REMOTE_WATCH_NOT_FOUND2);
                            type = HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH;
                        }

                        final String linkMessage = getActivity().getString(R.string.IDMR_TEXT_BUTTON_MORE_SETTINGS);

                        showLinkDialog(message + "\n" + linkMessage, linkMessage, HelpLinkAddress.getRemoteRegisterHelpUrl(type));
                    }
                }
            };

            if (remoteAccessClient.containsDevice(deviceRecord.getUuid())
                    && remoteAccessClient.isRegisteredUuid(deviceRecord.getUuid())
                    && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
                Map<DeviceCapability, String> capabilities = deviceRecord.getTelepathyDeviceCapabilityMap();

                if (capabilities != null
                        && (capabilities.containsKey(DeviceCapability.TP_NEXTV_RA)
                                || capabilities.containsKey(DeviceCapability.TP_DTCP_RA))) {
                    registerRemoteAccess(clientType);
                    return;
                }

                showProgressDialog();
                remoteAccessClient.removeDevice(deviceRecord.getUuid());
                searchTelepathyDevice(searchCallback);
                return;
            }

            showProgressDialog();
            searchTelepathyDevice(searchCallback);
        }

        @Override
        public void onPause() {
            // Only records the pause; onStart later resumes with the after-store setup sequence.
            needsSetup = true;
        }

        /**
         * Cancel and error both end on the completion scene without any further registration.
         */
        @Override
        public void onCancel() {
            showCompleteScene();
        }

        @Override
        public void onError() {
            showCompleteScene();
        }

    }

}

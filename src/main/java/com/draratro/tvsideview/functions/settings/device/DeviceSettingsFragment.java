/*
 * Drives the settings screen for one registered device. The device is looked up in onCreate by the
 * UUID argument, and bindDeviceViews draws it once onCreateView inflates the layout. The screen
 * shows the name and a rename button, a linking section built from dial settings, nasne access
 * buttons, and a remote auto-connection section whose checkbox mirrors the record's remote-play
 * flag. Turning that on runs a chain of callbacks: permission dialog, device connect,
 * checkAndSearch, fetchServerInfo, checkRemoteAccessSupport, chooseRegistrationFlow, a telepathy
 * search or player setup, then registerRemoteAccess and the expiry dialog. Callbacks may replace
 * the shared deviceRecord, and refreshViews and refreshInputs redraw from it.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.content2.DownloadCanceller;
import debugcheck.DebugBuildChecker;
import app.devices.DeviceRecordUtils;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog2;
import app.didl.BrowseCallbacks;
import app.didl.ContentBrowser;
import app.ui.DeviceIconCache;
import com.draratro.tvsideview.common.devicerecord.InputPorts.DeviceDescriptor;
import app.permission.PhonePermissionDialog;
import app.remoteui.RemoteUiFactory;
import ui.widgets.CategoryView;
import ui.widgets.ImageTitleLayout;
import ui.widgets.SimpleLayout;
import ui.widgets.TitleView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.device.nasne.NasneClient;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.player.RegisterHelper;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.RecordTimeUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.remote.fullremote.InputsClient;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.RemoteAccessSequence;
import com.draratro.tvsideview.ui.sequence.ScalarStorageMonitor;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DialogUtils;
import com.draratro.tvsideview.util.IntentUtils;
import com.draratro.tvsideview.util.RecordingPermissionUtil;
import com.draratro.tvsideview.util.RecordingStatusUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.HelpMessageDialogFragment;
import com.draratro.tvsideview.util.dialog.RemoteAccessRegistErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As DeviceSettingsHelper.DeviceActionListener it is handed to each link row's click listener;
 * both onCancelled and onConfirmed just rebuild the linking section.
 */
public class DeviceSettingsFragment extends Fragment implements DeviceSettingsHelper.DeviceActionListener {
    public static final String TAG = "a";

    /**
     * The device being edited. It is set in onCreate and replaced by the record that search and
     * registration callbacks return, so later steps read their updates. It stays null when the
     * UUID argument is empty or matches no record, and then bindDeviceViews and onStart do
     * nothing.
     */
    public DeviceRecord deviceRecord;
    /**
     * Taken from the application in onCreate; used to register and unregister remote access and to
     * ask whether the device and its Xsrs client are known.
     */
    public DeviceConnectionManager remoteAccessClient;
    /**
     * Holds the per-device dial settings that make up the link rows and hands out Xsrs clients;
     * ConfirmDeleteListener also writes through it.
     */
    public RemoteClientManager remoteClientManager;
    /**
     * Only assigned for non-DEDICATED_IR devices; the rename dialog's OK writes the new name into
     * it.
     */
    public Button renameButton;
    public TextView deviceNameView;
    public LinearLayout contentLayout;
    public View rootView;
    /**
     * Set by RegistrationCallback.onPause. onStart resumes registration from it, but only when it
     * does not start a telepathy search first.
     */
    public boolean pendingSearch;
    /**
     * Null until addExpireSection runs; refreshViews returns early while it is null.
     */
    public PressableView autoConnectRow;
    /**
     * This and expireContainer are only looked up for nasne devices; setExpireViewsVisible skips
     * when either is null.
     */
    public LinearLayout expireLayout = null;
    public FrameLayout expireContainer = null;
    /**
     * Inflated by addExpireSection; bindDeviceViews checks it for null so the section is not added
     * twice.
     */
    public LinearLayout expireInfoLayout = null;
    /**
     * Progress dialog for the server-info and support checks; registerRemoteAccess uses a local
     * one instead.
     */
    public ProgressDialog2 progressDialog;
    public RemoteReservationCheckBoxLayout reservationCheckLayout;

    /**
     * Character cap enforced by a LengthFilter in the rename dialog.
     */
    public static final int NAME_MAX_LENGTH = 32;

    /**
     * May be called more than once: it dismisses only a dialog that exists and clears the field,
     * so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Not cancelable, so it stays until fetchServerInfo's status callback or
     * checkRemoteAccessSupport calls dismissProgressDialog.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog2(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msg_please_wait));
        progressDialog.show();
    }

    /**
     * Appends a SimpleLayout as a separator, so contentLayout must already be bound by
     * bindDeviceViews.
     */
    public final void addDividerView() {
        SimpleLayout view = new SimpleLayout(getActivity());
        contentLayout.addView(view);
    }

    /**
     * Adds one TitleView per key of the device's dial descriptor, each followed by a divider. Keys
     * whose value is null, or whose UUID matches no stored record, are skipped. For example, three
     * keys with one unknown UUID give two rows.
     */
    public final void addDeviceLinks(LinearLayout container) {
        if (getActivity().getApplication() instanceof TvSideView) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            // Runs only for non-DEDICATED_IR devices that have dial data for their UUID, and only
            // when the application is TvSideView.
            if (!deviceRecord.getClientType().equals(ClientType.DEDICATED_IR) && remoteClientManager.hasDialData(deviceRecord.getUuid())) {
                DeviceDescriptor descriptor = remoteClientManager.getDialSettings(deviceRecord.getUuid());
                if (descriptor != null && !descriptor.getKeys().isEmpty()) {
                    for (String header : descriptor.getKeys()) {
                        TitleView view = new TitleView(getActivity());
                        view.setSubTitle(header);
                        String clientId = descriptor.getValue(header);
                        if (clientId == null)
                            continue;
                        DeviceRecord record = DeviceRecordUtils.findRecordByUuid(app, clientId);
                        if (record == null)
                            continue;
                        // The linked record travels on the row as its tag.
                        view.setTag(record);
                        view.setBackgroundResource(R.drawable.ui_ref_text_button_background);
                        // The key is passed in as the input name, and this fragment as the action
                        // listener, so confirming or cancelling refreshes the rows.
                        view.setOnClickListener(DeviceSettingsHelper.createInputClickListener(getActivity(), deviceRecord, header, this));
                        view.setTitle(record.getClientAliasName());
                        // Every row gets the same descriptor instance, so deleting one link edits
                        // the object all rows share.
                        view.setDeleteLinkClickListener(new DeleteLinkClickListener(this, descriptor, record));
                        container.addView(view);
                        SimpleLayout divider = new SimpleLayout(getActivity());
                        container.addView(divider);
                    }
                }
            }
        }
    }

    /**
     * Builds the auto-connection row and the expiry info block, adds both to contentLayout and
     * syncs them through refreshViews. Setting expireInfoLayout here is what bindDeviceViews
     * checks to avoid adding a second copy.
     */
    public final void addExpireSection() {
        expireInfoLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.expire_info_parent, null);
        autoConnectRow = (PressableView) new PressableView(getActivity()).setTitleResource(R.string.IDMR_TEXT_PLAY_WITHOUT_AGENDA);

        // Pressing the row only calls onRemoteAccessClicked. The checkbox is later set from the
        // record by refreshViews, not by the press.
        autoConnectRow.setOnClickListener(new PressableView.PressCallback() {
            @Override
            public void onClick() {
                onRemoteAccessClicked();
            }
        });

        contentLayout.addView(autoConnectRow);
        contentLayout.addView(expireInfoLayout);
        refreshViews();
    }

    @Override
    public void onCancelled() {
        refreshInputs();
    }

    /**
     * The reference is kept so refreshReservationCheck can restart its status check on resume.
     */
    public final void addReservationCheckBox() {
        reservationCheckLayout = new RemoteReservationCheckBoxLayout(getActivity(), deviceRecord);
        contentLayout.addView(reservationCheckLayout);
    }

    /**
     * Fetch server info and other metadata required for registration.
     */
    public final void fetchServerInfo() {
        // When the fragment is detached the spinner is closed and nothing is fetched.
        if (getActivity() == null) {
            dismissProgressDialog();
            return;
        }
        // onMetadata continues to the support check. onStatus is the failure path: it drops the
        // spinner, resyncs the row and shows an error for the status code. The list callback does
        // nothing here.
        BrowseCallbacks.MetadataCallback callback = new BrowseCallbacks.MetadataCallback() {
            @Override
            public void onMetadata(final BrowseMetadataInfo item) {
                checkRemoteAccessSupport();
            }

            @Override
            public void onMetadataList(final ArrayList<BrowseMetadataInfo> metadataList) {
            }

            @Override
            public void onStatus(final SoapStatus status) {
                dismissProgressDialog();
                refreshViews();
                handleRegisterError(deviceRecord, status.getValue());
            }
        };
        // Browses the device's metadata through its EXTERNAL server attribute.
        new ContentBrowser(getActivity()).browseMetadata(deviceRecord, ServerAttribute.EXTERNAL, callback);
    }

    /**
     * For BDR 12G or later devices, check recording support
     * before choosing the registration flow.
     */
    public final void checkRemoteAccessSupport() {
        // Only BDR 12G or later devices ask their Xsrs client for the status flag. A false flag or
        // a SOAP error both lead to showRetryDialog, whose Retry calls this method again. Every
        // other device skips straight to chooseRegistrationFlow. Each branch closes the spinner
        // first.
        if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
            remoteClientManager.getXsrsClient(deviceRecord.getUuid()).getStatusFlag(new XsrsCallbacks.BooleanResultListener() {
                @Override
                public void onResult(final boolean supported) {
                    dismissProgressDialog();
                    if (supported) {
                        chooseRegistrationFlow();
                    } else {
                        showRetryDialog();
                    }
                }

                @Override
                public void onStatus(final SoapStatus status) {
                    dismissProgressDialog();
                    showRetryDialog();
                }
            });
        } else {
            dismissProgressDialog();
            chooseRegistrationFlow();
        }
    }

    public interface ValueCallback {
        void onValueChanged(boolean value);
    }

    /**
     * A nasne always searches in watch mode. Other devices go to player setup only when the
     * connection helper knows the device and a telepathy ID is stored; otherwise they search
     * without watch mode. For example, a known device with an empty ID searches with false.
     */
    public final void chooseRegistrationFlow() {
        if (DeviceRecordUtils.isNasne(deviceRecord)) {
            startTelepathySearch(true);
        } else {
            if (remoteAccessClient.containsDevice(deviceRecord.getUuid()) && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
                startPlayerSetup();
            } else {
                startTelepathySearch(false);
            }
        }
    }

    /**
     * Result of RemoteAccessSequence.startRegistration. It is started for a nasne after a failed
     * search outside watch mode, and from onStart when a search was pending.
     */
    public class RegistrationCallback implements RemoteAccessSequence.Callback2 {

        @Override
        public void onPause() {
            // Defers the work: onStart restarts registration when the fragment is visible again.
            pendingSearch = true;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
            String errMessage = getString(R.string.IDMR_TEXT_NEED_SEARCH_DLNA_SERVER_FOR_TP_FOR_NAS, deviceRecord.getClientAliasName());
            HelpMessageDialogFragment.showRegisterErrorText(getActivity(), errMessage, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
        }

        @Override
        public void onSuccess() {
            // Goes to player setup only when the Xsrs client, the device entry and the telepathy
            // ID all exist and the capability map lists TP_NEXTV_RA or TP_DTCP_RA. If the first
            // three hold without such a capability, the device is removed from the connection
            // helper first. Every path except player setup ends in a watch-mode search.
            if (remoteAccessClient.hasXsrsClient(deviceRecord.getUuid())
                    && remoteAccessClient.containsDevice(deviceRecord.getUuid())
                    && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
                Map<DeviceCapability, String> capabilityMap = deviceRecord.getTelepathyDeviceCapabilityMap();
                if (capabilityMap != null &&
                        (capabilityMap.containsKey(DeviceCapability.TP_NEXTV_RA)
                                || capabilityMap.containsKey(DeviceCapability.TP_DTCP_RA))) {
                    startPlayerSetup();
                    return;
                }
                remoteAccessClient.removeDevice(deviceRecord.getUuid());
            }
            startTelepathySearch(true);
        }
    }

    /**
     * Handles a telepathy search's outcome; watchMode selects the nasne error path.
     */
    public class SearchResultListener implements SearchTelepathyDeviceSequence.ResultCallback {
        public final Context context;
        public final boolean watchMode;

        public SearchResultListener(final Context context, final boolean watchMode) {
            this.context = context;
            this.watchMode = watchMode;
        }

        @Override
        public void onResult(final DeviceRecord record, final SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult result) {
            // Adopts the returned record even on failure, so later steps use its fields.
            deviceRecord = record;
            // Success refreshes the row and continues to player setup; a cancel result does
            // nothing.
            if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.success) {
                refreshViews();
                startPlayerSetup();
            } else if (result != SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.cancel) {
                if (DeviceRecordUtils.isNasne(record)) {
                    // A nasne in watch mode gets a network help dialog. Outside watch mode it
                    // falls back to the registration sequence, whose onSuccess searches again in
                    // watch mode, so a second failure ends in the dialog.
                    if (watchMode) {
                        String info1 = context.getString(R.string.IDMR_TEXT_NOT_CONNECT_VIA_NETWORK);
                        String info2 = context.getString(R.string.IDMR_TEXT_HOW_TO_CONFIRM_NETWORK);
                        // The second sentence doubles as the link text passed to showInfoDialog,
                        // so it is the part that becomes a link.
                        String infoString = info1 + "\n" + info2;
                        showInfoDialog(infoString, info2, HelpLinkAddress.getRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH));
                    } else {
                        FragmentActivity activity = getActivity();
                        RemoteAccessSequence.startRegistration(activity, deviceRecord, new RegistrationCallback());
                    }
                } else {
                    // For other devices, BDR 12G or later are told the device is not applicable
                    // and older ones that it was not found.
                    String info1 = DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())
                            ? context.getString(R.string.IDMR_TEXT_NOT_APPLICABLE_DEVICE)
                            : context.getString(R.string.IDMR_TEXT_DEVICE_NOT_FOUND_ON_NETWORK);
                    String info2 = context.getString(R.string.IDMR_TEXT_HOW_TO_CONFIRM_NETWORK);
                    String infoMsg = info1 + "\n" + info2;
                    showInfoDialog(infoMsg, info2, HelpLinkAddress.getRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH_NOT_FOUND));
                }
            }
        }
    }

    /**
     * With finishOnDone true, used after a fresh registration, the expiry info dialog follows
     * success, cancel and error. With false, used by the nasne change-expiry button, only the
     * error text appears.
     */
    public class ExpireRegistrationCallback implements RemoteAccessSequence.Callback2 {
        public final boolean finishOnDone;

        public ExpireRegistrationCallback(final boolean finish) {
            finishOnDone = finish;
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onCancel() {
            if (finishOnDone)
                showExpireDialog();
        }

        @Override
        public void onError() {
            // Joins the disk-space message, filled with the client alias, and the advice to delete
            // server content with a newline.
            String errMessage = getString(R.string.IDMR_TEXT_WRITE_ERROR_CAUSED_DESC_INSUFFICIENT_DISK_SPACE, deviceRecord.getClientAliasName()) +
                    "\n" + getString(R.string.IDMR_TEXT_DELETE_UNNECESSARY_SERVER_CONTENT);
            HelpMessageDialogFragment.showRegisterErrorText(getActivity(), errMessage, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
            if (finishOnDone)
                showExpireDialog();
        }

        @Override
        public void onSuccess() {
            if (finishOnDone)
                showExpireDialog();
        }
    }

    /**
     * Does nothing unless the application is TvSideView. Otherwise it removes the record, reports
     * the removal to the storage monitor and closes the activity, in that order.
     */
    public final void finishAfterSetup() {
        if (!(getActivity().getApplication() instanceof TvSideView))
            return;
        DeviceSettingsHelper.removeDeviceRecord((TvSideView) getActivity().getApplication(), deviceRecord);
        ScalarStorageMonitor.getInstance().onDeviceRemoved(getContext(), deviceRecord);
        getActivity().finish();
    }

    public final void startPlayerSetup() {
        // While a DownloadCanceller session is active, setup is refused with an error message.
        // Otherwise a successful REGISTER_REMOTE_ACCESS setup leads to registerRemoteAccess.
        if (!DownloadCanceller.getInstance(getActivity()).isSessionActive()) {
            PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, deviceRecord, new PlayerSetupSequence.SuccessCallback() {
                @Override
                public void onSuccess() {
                    registerRemoteAccess();
                }
            });
        } else {
            showErrorMessage(R.string.IDMR_TEXT_ERROR_DTCP_PROCESS_EXEC);
        }
    }

    /**
     * Skips when the device cannot be selected for recording, or when the checkbox was never added
     * because the device failed that test in bindDeviceViews.
     */
    public final void refreshReservationCheck() {
        if (!RecordingPermissionUtil.isSelectableForRecording(getActivity(), deviceRecord) || reservationCheckLayout == null)
            return;
        reservationCheckLayout.startStatusCheck();
    }

    /**
     * Wi-Fi gives true, Ethernet counts only in a debuggable build, and any other type or no
     * network gives false. For example, mobile data returns false, and the nasne buttons then show
     * a toast.
     */
    public final boolean hasActiveNetwork() {
        Activity activity = getActivity();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return DebugBuildChecker.isDebuggable(activity) && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET;
        }
    }

    /**
     * Check if reservation UI may be shown for current device
     */
    public final boolean canShowReservation() {
        // Requires telepathy support and a major device type other than CORETV.
        return deviceRecord.isTelepathySupported() && deviceRecord.getDeviceType().getMajorType() != MajorDeviceType.CORETV;
    }

    @Override
    public void onConfirmed() {
        refreshInputs();
    }

    /**
     * Attached to the title bar back button, which is labelled OK; it closes the activity.
     */
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishActivity();
        }
    };

    public final void finishActivity() {
        getActivity().finish();
    }

    /**
     * Opens SettingsDetailedActivity with the external-input-candidate detail tag and this
     * device's UUID as extras.
     */
    public final void openExternalInputSettings() {
        Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
        intent.putExtra("settings_tag_detail_activity", "settings_detail_extinput_cand");
        intent.putExtra("settings_device_uuid", deviceRecord.getUuid());
        startActivity(intent);
    }

    /**
     * Toggle remote access registration enabled status.
     * Will result in a call to either  {@link #registerRemoteAccess()} or {@link #unregisterRemoteAccess}.
     */
    public final void onRemoteAccessClicked() {
        // A registered device gets the disable confirmation. The immediate refreshViews resets the
        // checkbox to the still-registered state until the user answers.
        if (deviceRecord.isRemotePlayRegistered()) {
            showRemoteAccessDialog();
            refreshViews();
            return;
        }

        // onGranted only shows a settings dialog with the rationale and an FAQ link; the
        // registration path continues in onDenied.
        PhonePermissionDialog.PhonePermissionCallback dialogCallback = new PhonePermissionDialog.PhonePermissionCallback() {
            @Override
            public void onGranted() {
                FragmentActivity activity = getActivity();
                // The permission answer can arrive after the fragment is detached.
                if (activity == null) {
                    return;
                }

                DialogUtils.showSettingsDialog(activity,
                        PhonePermissionDialog.getRationaleMessage(activity, deviceRecord),
                        HelpLinkAddress.getFaq68Url(), null, false);
            }

            @Override
            public void onDenied() {
                // start5 runs before the registered check, so it runs even if registration
                // finished in the meantime.
                RAManager.getInstance().start5(getActivity());

                // Registration may have completed while the permission dialog was open; then
                // nothing more is started.
                if (deviceRecord.isRemotePlayRegistered()) {
                    return;
                }
                DeviceConnectSequence.startWithNotificationsAndType(
                        getActivity(), RemoteUiFactory.create(getActivity()), deviceRecord, ConnectUtil.FunctionType.FUNCTION_REGISTER_REMOTE_ACCESS,
                        new DeviceConnectSequence.ConnectSequenceCallback() {
                            @Override
                            public void onResult(final DeviceInitResult result) {
                                // Only a SUCCESS connect continues to checkAndSearch and the row
                                // refresh.
                                if (result != DeviceInitResult.SUCCESS) {
                                    return;
                                }
                                checkAndSearch();
                                refreshViews();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        };

        // Asks for the phone-state permission for this device; the callback above continues the
        // flow.
        new PhonePermissionDialog(getActivity()).requestPhoneStatePermission(deviceRecord, dialogCallback);
    }

    /**
     * Registers remote access for the current device.
     */
    public final void registerRemoteAccess() {
        // Runs in two stages. First the connection helper registers with
        // Register_With_SubSystem_TVSPlayer. On SUCCESS, TelepathyConnectUtil connects strictly
        // and registerResultCallback decides. The local progress dialog is dismissed at whichever
        // stage ends the flow.
        if (getActivity() == null)
            return;

        final ProgressDialog2 progress = new ProgressDialog2(getActivity());
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.msg_please_wait));
        progress.show();

        final TelepathyConnectUtil.RegisterResultCallback registerResultCallback = new TelepathyConnectUtil.RegisterResultCallback() {
            @Override
            public void onResult(final RegisterHelper.ResultCode confirmResult, final long graceTimeLeft) {
                progress.dismiss();
                if (confirmResult == RegisterHelper.ResultCode.SUCCESS) {
                    refreshViews();
                    // On success a nasne runs a storage check, whose
                    // ExpireRegistrationCallback(true) then shows the expiry dialog; other devices
                    // show it at once.
                    if (DeviceRecordUtils.isNasne(deviceRecord)) {
                        RemoteAccessSequence.startStorageCheck(getActivity(), deviceRecord, new ExpireRegistrationCallback(true));
                    } else {
                        showExpireDialog();
                    }
                } else {
                    // On failure the record is marked unregistered, its registration time is reset
                    // to -1 and its DTCP players are cleared, then it is saved asynchronously.
                    deviceRecord.setRemotePlayRegistered(false);
                    deviceRecord.setRemotePlayRegisteredDateTimeInMillis(-1);
                    deviceRecord.clearDtcpPlayers();
                    DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
                    RemoteAccessRegistErrorDialog.DismissListener dismissListener =
                            new RemoteAccessRegistErrorDialog.DismissListener() {
                                @Override
                                public void onDismiss2() {}
                    };
                    // A grace time of exactly 0 is reported as expired at registration; any other
                    // value is a general error.
                    RemoteAccessListener.RARegResult regResult = (graceTimeLeft == 0) ? RemoteAccessListener.RARegResult.EXPIRE_AT_REGISTRATION : RemoteAccessListener.RARegResult.GENERAL_ERROR;
                    RemoteAccessRegistErrorDialog.showDefault(getActivity(), deviceRecord, regResult, null, RemoteAccessClientType.Register_With_SubSystem_TVSPlayer, dismissListener);
                }
            }
        };

        RemoteAccessListener.UnregistrationCallback registerListener = new RemoteAccessListener.UnregistrationCallback() {
            @Override
            public void onResult(final DeviceRecord record, final RemoteAccessListener.RARegResult regResult) {
                // The returned record replaces the field before the connect call reads its UUID.
                deviceRecord = record;
                if (regResult == RemoteAccessListener.RARegResult.SUCCESS) {
                    TelepathyConnectUtil.getInstance(getActivity()).connectDeviceStrict(deviceRecord.getUuid(), registerResultCallback);
                } else {
                    progress.dismiss();
                    RemoteAccessRegistErrorDialog.AccsessType accsessType = RemoteAccessRegistErrorDialog.AccsessType.ON_REMOTE_ACCESS_CLICKED;

                    RemoteAccessRegistErrorDialog.DismissListener dismissListener =
                            new RemoteAccessRegistErrorDialog.DismissListener() {
                                @Override
                                public void onDismiss2() {}
                    };
                    // The error dialog is tagged as coming from the remote-access click and a
                    // failed registration of a registered device.
                    RemoteAccessRegistErrorDialog.show(getActivity(), record, regResult, HelpLinkAddress.RedirectFrom.REGISTERED_DEVICE_RA_REGISTRATION_FAILED, RemoteAccessClientType.Register_With_SubSystem_TVSPlayer, accsessType, dismissListener);
                }
            }
        };
        remoteAccessClient.registerRemoteAccess(deviceRecord, RemoteAccessClientType.Register_With_SubSystem_TVSPlayer, registerListener);
    }

    /**
     * Needs rootView from onCreateView and returns at once without a record. It fills the layout
     * in order: icon, names, rename, linking, back button, nasne buttons, then the reservation and
     * auto-connection block.
     */
    public final void bindDeviceViews() {
        if (deviceRecord == null) {
            return;
        }

        ImageView iconView = (ImageView) rootView.findViewById(R.id.settings_detail_selector_icon);

        // DEDICATED_IR devices take their large icon from the IR remote manager; others use
        // DeviceIconCache.
        if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            int id = app.getIrRemoteManager().getLargeIconId(deviceRecord.getUuid());
            iconView.setImageResource(id);

        } else {
            iconView.setImageDrawable(DeviceIconCache.getDeviceIcon(getActivity(), deviceRecord, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(final Drawable drawable) {
                }
            }));
        }

        deviceNameView = (TextView) rootView.findViewById(R.id.settings_detail_selector_name);

        // IR devices show the client alias here; others show the server alias, with the client
        // alias on the rename button.
        if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
            deviceNameView.setText(deviceRecord.getClientAliasName());
        } else {
            deviceNameView.setText(deviceRecord.getServerAliasName());
        }
        TextView deviceDescView = (TextView) rootView.findViewById(R.id.settings_detail_selector_desc);

        // The description falls back from the server URL to the IR maker's name, and is hidden
        // when neither applies. The server URL comes from the common.devicerecord
        // DeviceRecordUtils, not the imported one.
        if (!TextUtils.isEmpty(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord))) {
            deviceDescView.setText(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord));
        } else if (ClientType.DEDICATED_IR.equals(deviceRecord.getClientType())) {
            deviceDescView.setText(deviceRecord.getIrDeviceManufacturerName());
        } else {
            deviceDescView.setVisibility(View.GONE);
        }

        if (!deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
            // 本体名の変更UIを表示
            LinearLayout renameLayout = (LinearLayout) rootView.findViewById(R.id.c_rename_view);
            renameLayout.setVisibility(View.VISIBLE);
            RelativeLayout renameHead = (RelativeLayout) rootView.findViewById(R.id.c_rename_category);
            TextView categoryTitle = (TextView) renameHead.findViewById(R.id.title_view_category_name);
            categoryTitle.setText(R.string.IDMR_TEXT_CHANGE_UNIT_NAME_TITLE);

            renameButton = (Button) rootView.findViewById(R.id.c_rename_button);
            renameButton.setText(deviceRecord.getClientAliasName());
            renameButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    showRenameDialog();
                }
            });
        }

        // 外部入力関連を描画
        refreshInputs();

        // The title bar back button is relabelled OK and closes the activity.
        Button backBtn = (Button) rootView.findViewById(R.id.titlebar_back_btn);
        backBtn.setText(R.string.IDMR_TEXT_OK);
        backBtn.setOnClickListener(backClickListener);

        // contentLayout must be bound before the add helpers below run; refreshInputs above reads
        // rootView directly.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.c_contents);

        // Setups for displaying various sections within this view
        final boolean japan = CountryChecks.isJapan();
        // All three flags are false outside Japan. showExpire equals canShowReservation: in Japan,
        // a telepathy-supported device that is not CORETV.
        final boolean canShowReservation = japan && canShowReservation();
        final boolean showReservation = japan && RecordingPermissionUtil.isSelectableForRecording(getActivity(), deviceRecord);
        final boolean showExpire = canShowReservation;

        // nasne only: shows the in-home access button and the change-expiry button.
        if (DeviceRecordUtils.isNasne(deviceRecord)) {
            LinearLayout connectLayout = (LinearLayout) rootView.findViewById(R.id.c_connect_view);
            connectLayout.setVisibility(View.VISIBLE);
            RelativeLayout header = (RelativeLayout) rootView.findViewById(R.id.c_connect_category);
            TextView categoryTitle = (TextView) header.findViewById(R.id.title_view_category_name);
            categoryTitle.setText(R.string.IDMR_TEXT_ACCESS_WITHIN);
            LinearLayout connectButton = (LinearLayout) rootView.findViewById(R.id.c_connect_button);
            TextView connectText = (TextView) connectButton.findViewById(R.id.settings_detail_selector_name);
            connectText.setText(R.string.IDMR_TEXT_ACCESS_WITHIN_BUTTON);
            connectButton.setBackgroundResource(R.drawable.ui_ref_text_button_background);
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The network check runs only while attached; a detached click falls to the
                    // next guard and returns.
                    if (getActivity() != null && !hasActiveNetwork()) {
                        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_VIEW_BUTTON_NOT_AVAILABLE_FOR_UNKNOWN_NETWORK, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (getActivity() == null || deviceRecord == null || remoteAccessClient == null) {
                        return;
                    }

                    // Without an Xsrs client or a server URL there is nothing to open, so a
                    // cannot-connect error is shown instead.
                    if (!remoteAccessClient.hasXsrsClient(deviceRecord.getUuid())
                            || com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord) == null) {
                        String errMessage = getActivity().getString(R.string.IDMR_TEXT_WRITE_ERROR_CAUSED_DESC, deviceRecord.getClientAliasName());
                        HelpMessageDialogFragment.showRegisterErrorText(getActivity(), errMessage, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
                        return;
                    }

                    // Builds the client from the server URL and MAC address and opens its base
                    // URL.
                    NasneClient nasneClient = new NasneClient(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord), deviceRecord.getMacAddress());
                    IntentUtils.openUrl(getActivity(), nasneClient.getBaseUrl());
                }
            });

            expireContainer = (FrameLayout) rootView.findViewById(R.id.c_connect_expire);
            expireLayout = (LinearLayout) rootView.findViewById(R.id.c_connect_expire_button);
            TextView updateExpireTitle = (TextView) expireLayout.findViewById(R.id.settings_detail_selector_name);
            updateExpireTitle.setText(R.string.IDMR_TEXT_CHANGE_AGENDA_BODY_SPACE);
            expireLayout.setBackgroundResource(R.drawable.ui_ref_text_button_background);

            expireLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Same guards as the access button.
                    if (getActivity() != null && !hasActiveNetwork()) {
                        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_VIEW_BUTTON_NOT_AVAILABLE_FOR_UNKNOWN_NETWORK, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (getActivity() == null || deviceRecord == null || remoteAccessClient == null) {
                        return;
                    }

                    if (!remoteAccessClient.hasXsrsClient(deviceRecord.getUuid())
                            || com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord) == null) {
                        String errMessage = getActivity().getString(R.string.IDMR_TEXT_WRITE_ERROR_CAUSED_DESC, deviceRecord.getClientAliasName());
                        HelpMessageDialogFragment.showRegisterErrorText(getActivity(), errMessage, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
                        return;
                    }
                    // Passes false, so no expiry dialog follows the storage check.
                    RemoteAccessSequence.startStorageCheck(getActivity(), deviceRecord, new ExpireRegistrationCallback(false));
                }
            });
        }

        // anythingAdded only tracks the checkbox, so the divider appears only when both the
        // checkbox and the auto-connection section are added. For example, a recording-selectable,
        // telepathy-supported, non-CORETV device in Japan gets header, checkbox, divider, then the
        // section.
        boolean anythingAdded = false;
        if (canShowReservation || showReservation) {
            addCategoryHeader();
        }
        if (showReservation) {
            addReservationCheckBox();
            anythingAdded = true;
        }
        if (showExpire) {
            if (anythingAdded) {
                addDividerView();
            }
            addExpireSection();
        }
        // A device with Xsrs reservation that is not registered for remote recording gets the
        // auto-connection section even outside Japan, unless it was added above.
        if (deviceRecord.getDeviceType().isXsrsReservation() && !deviceRecord.isRemoteRecRegistered()) {
            if (expireInfoLayout == null) {
                addExpireSection();
            }
        }
    }

    /**
     * ERR_FORBIDDEN gets a home-network message chosen by device kind, with a Retry that fetches
     * server info again. Any other status gets the generic not-connected help.
     */
    public final void handleRegisterError(final DeviceRecord record, final int status) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (status == SoapStatus.ERR_FORBIDDEN.getValue()) {
            int errorTextId;
            if (DeviceRecordUtils.isNasne(record)) {
                errorTextId = R.string.IDMR_TEXT_NEED_HOME_NETWORK_SETTINGS_FOR_NAS;
            } else if (DeviceType.isBDR12GorLater(record.getDeviceType())) {
                errorTextId = R.string.IDMR_TEXT_NEED_HOME_NETWORK_SETTINGS_FOR_BDR12GORLATER;
            } else {
                errorTextId = R.string.IDMR_TEXT_NEED_HOME_NETWORK_SETTINGS_FOR_COMMON;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(errorTextId, record.getClientAliasName()));
            builder.setPositiveButton(R.string.IDMR_TEXT_RETRY,
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(final DialogInterface dialog, final int which) {
                                              fetchServerInfo();
                                          }
                                      });

            builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
            Dialog dialog = builder.create();
            // Not cancelable, so the user must choose Retry or Cancel.
            dialog.setCancelable(false);
            // show can throw BadTokenException when the activity window is gone; the dialog is
            // then dropped.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException ignore) {
            }
        } else {
            HelpMessageDialogFragment.showRegisterError(getActivity(), R.string.IDMR_TEXT_NOT_CONNECT_VIA_NETWORK, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH);
        }
    }

    /**
     * Show a message dialog with a single "OK" button.
     *
     * @param resId The resource identifier of the text to show
     */
    public final void showErrorMessage(int resId) {
        showMessageDialog(getActivity().getString(resId));
    }

    /**
     * Plain dialog with an OK button that only closes it; a BadTokenException is ignored as in
     * handleRegisterError.
     */
    public final void showMessageDialog(String message) {
        AlertDialog.Builder unregDialogBuilder = new AlertDialog.Builder(getActivity());
        unregDialogBuilder.setMessage(message);
        unregDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_OK, null);
        Dialog unregDialog = unregDialogBuilder.create();
        try {
            unregDialog.show();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    /**
     * On OK, a device registered for remote play or remote recording is unregistered first;
     * otherwise it is removed directly. Both paths end in finishAfterSetup, which closes the
     * activity.
     */
    public void showUnregisterConfirm() {
        AlertDialog.Builder unregDialogBuilder = new AlertDialog.Builder(getActivity());
        unregDialogBuilder.setMessage(R.string.IDMR_TEXT_LBL_CONFIRM_DELETE_DEVICE);
        unregDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (deviceRecord.isRemotePlayRegistered() || deviceRecord.isRemoteRecRegistered()) {
                    unregisterAndClose();
                } else {
                    finishAfterSetup();
                }
            }
        });
        unregDialogBuilder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
        AlertDialog unregDialog = unregDialogBuilder.create();
        unregDialog.show();
    }

    /**
     * Maps the single link text to url. Every caller builds dialogMsg with urlText as its second
     * line, so that line carries the link.
     */
    public final void showInfoDialog(String dialogMsg, String urlText, String url) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        Map<String, String> links = new HashMap<String, String>(1);
        links.put(urlText, url);
        dialog.setMessageWithLinks(dialogMsg, links);
        dialog.setPositiveButton(R.string.IDMR_TEXT_OK, null);
        Dialog rDialog = dialog.create();
        try {
            rDialog.show();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    /**
     * 本体名変更のダイアログを表示
     */
    public final void showRenameDialog() {
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        // The filter stops typing beyond NAME_MAX_LENGTH, 32 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LENGTH)});
        // The hint shows the server alias, which is what gets saved if the field is left empty.
        input.setHint(deviceRecord.getServerAliasName());
        String clientAliasName = deviceRecord.getClientAliasName();
        input.setText(clientAliasName);
        // Puts the cursor after the current name; skipped for a null name.
        if (clientAliasName != null) {
            input.setSelection(clientAliasName.length());
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.IDMR_TEXT_CHANGE_UNIT_NAME_TITLE)
            .setView(input)
            .setInverseBackgroundForced(true)
            .setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int i) {
                    String newName = input.getText().toString();
                    // Empty input restores the server alias instead of saving an empty name.
                    if (TextUtils.isEmpty(newName)) {
                        newName = deviceRecord.getServerAliasName();
                    }
                    deviceRecord.setClientAliasName(newName);
                    // Saved asynchronously; the button and action bar below update without
                    // waiting.
                    DeviceDbAccessor.getInstance().updateAsync(deviceRecord);

                    // Update UI
                    renameButton.setText(newName);
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(newName);
                    }
                }
            })
            .setNegativeButton(R.string.IDMR_TEXT_CANCEL, null)
            .create();

        // フォーカス取得時にソフトキーボードを表示
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();
    }

    /**
     * The second line doubles as link text pointing at the expiry help for the device-register
     * case.
     */
    public final void showExpireDialog() {
        String dialogMessage1 = getActivity().getString(R.string.IDMR_TEXT_REMOTE_EXPIRE_INFO_TITLE);
        String moreInfo = getActivity().getString(R.string.IDMR_TEXT_REMOTE_EXPIRE_MORE_INFO);
        String dialogMessage = dialogMessage1 + "\n" + moreInfo;
        showInfoDialog(dialogMessage, moreInfo, HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER));
    }

    /**
     * Returns quietly when detached. Retry reruns the support check without showing a progress
     * dialog.
     */
    public final void showRetryDialog() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.IDMR_TEXT_NEED_RETRY_REMOTE_ACCESS));
        builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                checkRemoteAccessSupport();
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
        builder.create().show();
    }

    /**
     * OK unregisters remote access; Cancel only resyncs the checkbox with the record.
     */
    public final void showRemoteAccessDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.IDMR_TEXT_REMOTE_AUTO_CONNECTION_DISABLED_DESC);
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                unregisterRemoteAccess();
            }
        });

        dialogBuilder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                refreshViews();
            }
        });
        Dialog dialog = dialogBuilder.create();

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignore) {
        }

    }

    /**
     * A device known to the connection helper, or one with a telepathy ID, first gets a background
     * search with no result listener. In every case the spinner is shown and server info is
     * fetched, which leads through checkRemoteAccessSupport to chooseRegistrationFlow.
     */
    public final void checkAndSearch() {
        if (remoteAccessClient.containsDevice(deviceRecord.getUuid()) || !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, null, false);
        }
        showProgressDialog();
        fetchServerInfo();
    }

    public final void startTelepathySearch(final boolean watchMode) {
        // A fresh SearchResultListener carries watchMode. The last argument is false here and true
        // in onStart.
        SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, new SearchResultListener(getActivity(), watchMode), false);
    }

    /**
     * Sends the unregister request with an empty callback and closes the activity at once, without
     * waiting for the result.
     */
    public final void unregisterAndClose() {
        remoteAccessClient.unregisterRemoteAccess(deviceRecord, RemoteAccessClientType.Unregister_With_SubSystem, new RemoteAccessListener.RegistrationCallback() {
            @Override
            public void onResult(final DeviceRecord record, final RemoteAccessListener.RARegResult regResult) {
            }
        });
        finishAfterSetup();
    }

    /**
     * Right after the request the record is marked not registered locally, so the row turns off at
     * once. When the result arrives, the returned record replaces the field and the views refresh
     * again.
     */
    public final void unregisterRemoteAccess() {

        final RemoteAccessListener.RegistrationCallback unregistrationCallback = new RemoteAccessListener.RegistrationCallback() {
            @Override
            public void onResult(final DeviceRecord record, final RemoteAccessListener.RARegResult regResult) {
                deviceRecord = record;
                refreshViews();
            }
        };

        RemoteAccessClientType rat = RemoteAccessClientType.Unregister_With_SubSystem;
        remoteAccessClient.unregisterRemoteAccess(deviceRecord, rat, unregistrationCallback);

        // Mark the current device record as not registered
        deviceRecord.setRemotePlayRegistered(false);
        deviceRecord.setRemotePlayRegisteredDateTimeInMillis(-1);
        refreshViews();
    }

    /**
     * Fills the expiry block with the help link, the expiry date line and an alert that appears
     * only when the registration is expiring soon.
     */
    public final void updateExpireInfo() {
        if (expireInfoLayout == null) {
            return;
        }

        TextView desc = (TextView) expireInfoLayout.findViewById(R.id.c_remote_access_desc);
        TextView alert = (TextView) expireInfoLayout.findViewById(R.id.c_remote_access_alert);
        alert.setVisibility(View.VISIBLE);

        TextView info = (TextView) expireInfoLayout.findViewById(R.id.c_remote_access_more_info);
        String infoLinkText = getActivity().getString(R.string.IDMR_TEXT_REMOTE_EXPIRE_MORE_INFO);
        info.setText(infoLinkText);
        // The link text is compiled as a regex, so the whole sentence becomes the link. The
        // transform filter returns url for every match, so each match links to the expiry help
        // page.
        Pattern p = Pattern.compile(infoLinkText);
        final String url = HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_SETTING);

        Linkify.TransformFilter tf = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, final String text) {
                return url;
            }
        };
        Linkify.addLinks(info, p, url, null, tf);
        long dateTime = deviceRecord.getRemoteAccessExpireTimeInMillis();
        long time = deviceRecord.getRemoteAccessExpireDateTimeInMillis();

        // When both expiry values are 0 or less, the date placeholder is filled with an empty
        // string instead of a formatted date.
        if (dateTime <= 0 && time <= 0) {
            desc.setText(getActivity().getString(R.string.IDMR_TEXT_REMOTE_AUTO_CONNECTION_DATE, ""));
        } else {
            String expireDateStr = RecordTimeUtil.formatRecordDateTime(getActivity(), deviceRecord);
            desc.setText(getActivity().getString(R.string.IDMR_TEXT_REMOTE_AUTO_CONNECTION_DATE, expireDateStr));
        }

        // The alert made visible above is hidden again unless expiry is near; otherwise it gets
        // the status text.
        if (!RecordingStatusUtil.isRecordingExpiringSoon(deviceRecord)) {
            alert.setVisibility(View.GONE);
            return;
        }
        alert.setText(RecordingStatusUtil.getStatusText(getActivity(), deviceRecord));
    }

    /**
     * The last row of the linking section; tapping it opens the external input candidate page.
     */
    public final void addExternalInputItem(LinearLayout container) {
        ImageTitleLayout externalInput = new ImageTitleLayout(getActivity());
        externalInput.setTitle(R.string.IDMS_EXTERNAL_INPUT_CANDIDATE_SETTINGS);
        externalInput.setLeftImage(R.drawable.ui_common_list_ico_settings);
        externalInput.setContentDescription(getString(R.string.IDMR_TALKBACK_READ_LIST_ITEM_FORWARD_ACTION));
        externalInput.setBackgroundResource(R.drawable.ui_ref_text_button_background);
        container.addView(externalInput);

        externalInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalInputSettings();
            }
        });
    }

    /**
     * Adds the category header placed above the reservation and auto-connection rows.
     */
    public final void addCategoryHeader() {
        CategoryView category = new CategoryView(getActivity());
        category.setCategory(R.string.IDMR_TEXT_REMOTE_AUTO_CONNECTION);
        contentLayout.addView(category);
    }

    /**
     * Rebuilds the linking section from scratch. It runs from bindDeviceViews, onResume and after
     * each link change, so old rows are removed first to avoid duplicates.
     */
    public final void refreshInputs() {
        LinearLayout childLayout = (LinearLayout) rootView.findViewById(R.id.c_detail_links);
        //リンク機能は外部入力対応機器のみ対応
        if (!InputsClient.isDedicatedScalar(deviceRecord)) {
            childLayout.setVisibility(View.GONE);
            return;
        }
        childLayout.setVisibility(View.VISIBLE);

        RelativeLayout section = (RelativeLayout) rootView.findViewById(R.id.c_detail_linking_category);
        TextView categoryTitle = (TextView) section.findViewById(R.id.title_view_category_name);
        categoryTitle.setText(R.string.IDMR_TEXT_LINKING);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.c_contents_linking);
        if (layout == null)
            return;

        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        // Device links come first, then the external input item.
        addDeviceLinks(layout);
        addExternalInputItem(layout);
    }

    /**
     * Does nothing for non-nasne devices, where these views are never looked up.
     */
    public final void setExpireViewsVisible(boolean on) {
        if (expireLayout == null || expireContainer == null) {
            return;
        }

        if (on) {
            expireContainer.setVisibility(View.VISIBLE);
            expireLayout.setVisibility(View.VISIBLE);
        } else {
            expireContainer.setVisibility(View.GONE);
            expireLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The record's remote-play flag drives the checkbox, the nasne expiry button and the expiry
     * block. Nothing happens before addExpireSection or after detach. expireInfoLayout is set
     * whenever autoConnectRow is, because addExpireSection assigns both.
     */
    public final void refreshViews() {
        if (autoConnectRow == null || getActivity() == null)
            return;

        boolean on = deviceRecord.isRemotePlayRegistered();
        autoConnectRow.setCheckBoxChecked(on);
        setExpireViewsVisible(on);

        if (on) {
            expireInfoLayout.setVisibility(View.VISIBLE);
            updateExpireInfo();
        } else {
            expireInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty UUID or an unknown record returns early. That leaves deviceRecord and both managers
     * null and the options menu off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must be TvSideView, or this cast throws.
        TvSideViewApplication app = (TvSideView) getActivity().getApplication();
        String uuid = getArguments().getString("settings_device_uuid");

        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        deviceRecord = DeviceRecordUtils.findRecordByUuid(getActivity(), uuid);
        if (deviceRecord == null) {
            return;
        }

        // The action bar title starts as the client alias; the rename dialog updates it.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(deviceRecord.getClientAliasName());
        }
        setHasOptionsMenu(true);
        remoteAccessClient = app.getConnectionHelper();
        remoteClientManager = app.getRemoteClientManager();
        pendingSearch = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the unregister action as the only item.
        menu.clear();
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_item_unregister, 0, R.string.IDMR_TEXT_UNREGISTER);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.ui_common_action_ico_delete);
        menuItem.setContentDescription(getActivity().getString(R.string.IDMR_TALKBACK_READ_BUTTON_UNREGISTER));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears views already in the container; inflating with attach false leaves adding the
        // root to the framework.
        if (container != null) {
            container.removeAllViews();
        }
        rootView = inflater.inflate(R.layout.detail_container, container, false);
        bindDeviceViews();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_unregister) {
            showUnregisterConfirm();
        }
        // Returns true for every item, consuming it.
        return true;
    }

    @Override
    public void onResume() {
        // Redraws links, the auto-connection row and the reservation check when the fragment comes
        // back, for example from the external input page.
        super.onResume();
        refreshInputs();
        refreshViews();
        refreshReservationCheck();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (deviceRecord == null) {
            return;
        }

        // A telepathy-supported device not yet known to the connection helper starts a search with
        // no listener. Only otherwise is a pending registration resumed, and the flag is cleared
        // first so it runs once.
        if (deviceRecord.isTelepathySupported() && !remoteAccessClient.containsDevice(deviceRecord.getUuid())) {
            SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, null, true);
        } else if (pendingSearch) {
            pendingSearch = false;
            RemoteAccessSequence.startRegistration(getActivity(), deviceRecord, new RegistrationCallback());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running telepathy search once the fragment is no longer visible.
        SearchTelepathyDeviceSequence.cancel();
    }
}

/*
 * Abstract base for player setup screens that act on one device record. It runs the player setup
 * sequence, fills in a missing device cid before setup continues, shows an expiry confirmation and
 * a relay warning before playback, and reports an unregistered-remote notice. deviceRecord and
 * deviceId are read here but never assigned, so they must be set before these helpers run.
 * progressDialog is created in onCreate and dismissed in onPause, and every playback path ends in
 * startPlayback, which hands the intent to handleResult.
 */
package app.player.setup;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressHelper;
import app.dialog.RelayWarningDialog;

import dtcp.player.BaseDtcpPlayerFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.util.RecordingStatusUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

import app.remoteui.RemoteUiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class BaseSetupFragment extends BaseDtcpPlayerFragment {

    public static final String TAG = "a";

    public DeviceRecord deviceRecord;

    public String deviceId;

    public ProgressHelper progressDialog;

    /**
     * Picks PLAYER_STREAMING_CORNER in startSequence when true and PLAYER_STREAMING when false.
     */
    public boolean cornerMode = false;

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void startSequence(PlayerSetupSequence.SuccessCallback callback) {
        if (isAvailable()) {
            ToastUtil.showToast(activity, R.string.MSG_40_NOT_EXPECTED_ERROR_TRY_RESTART_DEVICE_AND_SV, Toast.LENGTH_SHORT);
            return;
        }
        PlayerSetupSequence.SetupType setupType = cornerMode ? PlayerSetupSequence.SetupType.PLAYER_STREAMING_CORNER : PlayerSetupSequence.SetupType.PLAYER_STREAMING;
        PlayerSetupSequence.start(activity, setupType, deviceRecord, callback);
    }

    /**
     * Dismisses only while the fragment is attached and has an activity; progressDialog must
     * already exist from onCreate.
     */
    public void hideProgress() {
        if (activity != null && isAdded()) {
            progressDialog.dismissDialog();
        }
    }

    /**
     * When detached, nothing happens and the listener is never called. When attached, onCompleted
     * runs either at once when no cid lookup is needed, or from the device-name query's id or
     * status callback. The progress dialog shown here is not dismissed, so the caller has to hide
     * it.
     */
    public void fetchDeviceInfo(final CompletionListener listener) {
        if (activity != null && isAdded()) {
            // Skips showing again when an earlier step left the dialog up.
            if (!progressDialog.isDialogShowing()) {
                progressDialog.show(R.string.progress_loading);
            }
            // Only isBDR12GorLater device types with an empty cid need the lookup;
            // TextUtils.isEmpty treats null and an empty string alike.
            if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType()) && TextUtils.isEmpty(deviceRecord.getCid())) {
                TvSideView app = (TvSideView) activity.getApplicationContext();
                app.getRemoteClientManager().getXsrsClient(deviceId).getDeviceName(new XsrsCallbacks.IdResultListener() {
                    @Override
                    public void onId(String cid) {
                        getLogTag();
                        // The returned id is stored on the record and saved asynchronously, so the
                        // database write may finish after the listener has run.
                        deviceRecord.setCid(cid);
                        DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
                        listener.onCompleted();
                    }

                    @Override
                    public void onStatus(final SoapStatus status) {
                        getLogTag();
                        Objects.toString(status);
                        listener.onCompleted();
                    }
                });
                return;
            }
            listener.onCompleted();
        }
    }

    public abstract void setupPlayer();

    /**
     * Calls onConfirm at once when the filtered record set for this device is empty. Otherwise it
     * shows a dialog whose OK button confirms only for unsupported records and cancels for all
     * others. The last viewed time is updated as soon as the dialog is shown, not when the user
     * answers.
     */
    public void showExpireDialog(final ExpireDialogListener listener) {
        if (RecordingStatusUtil.filterSingleRecord(deviceRecord).isEmpty()) {
            listener.onConfirm();
            return;
        }

        List<DeviceRecord> deviceRecords = new ArrayList<>();
        deviceRecords.add(deviceRecord);
        String expireMessage = RecordingStatusUtil.getStatusMessage(activity, deviceRecords);

        ConfirmDialog dialog = new ConfirmDialog(activity);
        // One entry maps the link text to the expiry help URL, which setMessageWithLinks applies
        // to the message.
        Map<String, String> linkMap = new HashMap<>(1);
        linkMap.put(getString(R.string.MSG_13_LINK_TO_DETAILS), HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_EXPIRE_DIALOG));
        dialog.setMessageWithLinks(expireMessage, linkMap);
        // Both the builder and the created dialog block dismissal, so the listener is reached only
        // through the OK button.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.OK_14_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (RecordingStatusUtil.isUnsupportedRecord(deviceRecord)) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        });
        Dialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        RecordingStatusUtil.updateLastViewedTime(deviceRecord);
    }

    /**
     * Warns only for streaming devices on a RELAY_TCP connection while an activity exists. When
     * the warning dialog declines to show, or any of these conditions fails, playback starts at
     * once; when it shows, playback waits for its button click.
     */
    public void launchWithRelayWarning(final Intent intent) {
        if (isStreamingDevice() && deviceRecord.getConnectionType() == ConnectionType.RELAY_TCP && activity != null) {
            RelayWarningDialog relayWarningDialog = new RelayWarningDialog(activity);
            if (relayWarningDialog.shouldShow()) {
                relayWarningDialog.showDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayback(intent);
                    }
                });
                return;
            }
        }
        startPlayback(intent);
    }

    public long getConnectionTimeout() {
        TelepathyConnectUtil telepathyConnectUtil = TelepathyConnectUtil.getInstance(activity);
        return telepathyConnectUtil.getSessionId();
    }

    public boolean isStreamingDevice() {
        return app.devices.DeviceRecordUtils.isNasne(deviceRecord);
    }

    /**
     * True when the record's server attribute is a loopback attribute, the same test the scalar
     * client handlers use to refuse to start.
     */
    public boolean isConnectable() {
        return TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, where getActivity is available.
        progressDialog = new ProgressHelper(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onCreate assigned the helper; dismissing here keeps
        // the dialog from staying up after the screen pauses.
        if (progressDialog != null) {
            progressDialog.dismissDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface CompletionListener {
        void onCompleted();
    }

    public interface ExpireDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Builds one message from the not-registered text, which includes the device's client alias
     * name, plus the help text on a new line. It shows that message in a device dialog with an OK
     * button and a FAQ link, then logs the same message as a streaming playback sequence error.
     */
    public void showRemoteNotification() {
        String helpMessage = activity.getString(R.string.MSG_51_UHD_AV4);
        String baseMessage = activity.getString(R.string.remote_not_registered, deviceRecord.getClientAliasName());
        String message = baseMessage + "\n" + helpMessage;
        RemoteUiFactory.create(activity).showDeviceDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {
                                                    // Both handlers return false and do nothing, so the
                                                    // dialog's result is not used here.
                                                    @Override
                                                    public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, String text) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, int btnIndex) {
                                                        return false;
                                                    }
                                                },
                null,
                message,
                activity.getString(R.string.OK_14_OK),
                null,
                false,
                helpMessage,
                HelpLinkAddress.getFaq23Url(), null);

        ActionLogManager.getInstance().reportPlaybackSequenceError("E3_IS2",
                message, ActionLogUtil.PlaybackEnv.STREAMING,
                deviceRecord, null,
                String.valueOf(0), null);
    }

    /**
     * Single exit for every playback path in this class; handleResult is inherited, and subclasses
     * may override this method to change how playback begins.
     */
    public void startPlayback(Intent intent) {
        handleResult(intent);
    }
}

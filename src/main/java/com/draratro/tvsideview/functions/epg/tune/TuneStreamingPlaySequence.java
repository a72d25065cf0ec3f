/*
 * Runs a one-shot fragment with no view that starts live tuning of a channel on a remote tuner
 * device, then removes itself. newInstance packs the service, channel and signal into arguments
 * and adds the fragment. onCreate gathers the XSRS devices that are live tuners, then either tunes
 * at once on the previously selected device or runs a connect sequence first. playTitleOnDevice
 * shows progress and hands the channel to PlayerSettings.startTuning together with a callback
 * object. onActivityResult handles results for request code 100: it either remembers the device
 * and finishes, or clears the selection and retries. Helper listener objects receive this fragment
 * and call back into its package-private methods.
 */
package com.draratro.tvsideview.functions.epg.tune;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.deviceinfo.DeviceInfoUtils;
import com.draratro.tvsideview.common.player.AppInstallChecker;
import com.draratro.tvsideview.common.player.ConnectionChecker;
import com.draratro.tvsideview.common.player.PlayerSettings;
import com.draratro.tvsideview.common.player.RemotePlayerCallback;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.ConnectSequence;
import com.draratro.tvsideview.ui.sequence.InitializeResultListener;
import com.draratro.tvsideview.util.DialogUtils;
import com.draratro.tvsideview.util.dialog.ProgressDialogHelper;

import java.util.ArrayList;

/**
 * チューナー視聴する1回切りの Fragment
 *
 */
public class TuneStreamingPlaySequence extends Fragment {
    static final String TAG = TuneStreamingPlaySequence.class.getSimpleName();

    /**
     * This is the only request code onActivityResult acts on; any other code falls to the empty
     * default branch.
     */
    private static final int REQUEST_CODE_PLAY = 100;

    private static final String KEY_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String KEY_SERVICE_ID = "ARG_SERVICEID";
    private static final String KEY_CHANNEL_SIGNAL = "ARG_CHANNEL_SIGNAL";

    /**
     * Checked and cleared in onStart. When set, the fragment removes itself and, if the app is
     * installed, goes on to the remote-watch registration check.
     */
    boolean installCheckPending;

    /**
     * Reset to false in onCreate. playTitleOnDevice sets it from DeviceInfoUtils.isSupported for
     * the chosen device.
     */
    boolean playRequested = false;
    
    PlayerSettings player;
    DeviceConnectionManager connectionManager;
    FragmentActivity activity;
    ProgressDialogHelper progressDialog;
    DeviceRecord deviceRecord;
    /**
     * UUID of the device to tune. onCreate takes it from the saved selection, and a RESULT_OK in
     * onActivityResult stores it back as the selected device.
     */
    String playerSessionId;
	private String serviceId;
	String channelId;
	String channelSignal;

    /**
     * Holds only the XSRS devices that report a live AV tuner, filled once in onCreate.
     * retryOrCancel uses its size to choose between cancelling and reconnecting.
     */
    final ArrayList<DeviceRecord> remoteDevices = new ArrayList<DeviceRecord>();
    final InitializeResultListener sequenceListener = new TuneSequenceListener(this);

    private static final int DELAY_MS = 10 * 1000;
    private static final String PLAY_TAG = "TPS";

    /**
     * Ｆｒａｇｍｅｎｔを生成して追加する
     */
    public static void newInstance(FragmentActivity activity, String serviceId, String channelId, String channelSignal) {
        Fragment f = new TuneStreamingPlaySequence();
        Bundle args = new Bundle();
        // An empty or null service id is left out of the bundle, so onCreate reads it back as
        // null.
        if (!TextUtils.isEmpty(serviceId)) {
            args.putString(KEY_SERVICE_ID, serviceId);
        }
        args.putString(KEY_CHANNEL_ID, channelId);
        args.putString(KEY_CHANNEL_SIGNAL, channelSignal);
        f.setArguments(args);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cached activity is what connectIfNeeded, showNetworkError and the install check in
        // onStart use.
        activity = getActivity();
        deviceRecord = null;
        playRequested = false;

        TvSideView tvsideview = (TvSideView) getActivity().getApplication();

        serviceId = getArguments().getString(KEY_SERVICE_ID);
        channelId = getArguments().getString(KEY_CHANNEL_ID);
        channelSignal = getArguments().getString(KEY_CHANNEL_SIGNAL);

        connectionManager = tvsideview.getDeviceConnectionManager();
        player = tvsideview.getPlayerSettings();
        progressDialog = new ProgressDialogHelper(getActivity());

        for (DeviceRecord device : connectionManager.getDeviceRecordList(DeviceCategory.XSRS)) {
            if (device.isAvVideoLiveTuner()) {
                remoteDevices.add(device);
            }
        }

        // With a remembered device, tuning starts at once. Otherwise connectIfNeeded runs first,
        // and it ends the sequence if there is no network.
        if (player.hasSelectedDevice()) {
            playerSessionId = PlayerSettings.getSelectedDeviceUuid();
            deviceRecord = connectionManager.getDeviceRecord(playerSessionId);
            playTitleOnDevice();
        } else {
            connectIfNeeded();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        DevLog.v(TAG, "onStart : " + installCheckPending);

        // onStart can run more than once. Clearing the flag makes the install check happen only
        // once, and the fragment removes itself before it may show the registration dialog.
        if (installCheckPending) {
            DevLog.d(TAG, "app install check");
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            installCheckPending = false;

            if (AppInstallChecker.getInstance().isAppInstalled(activity.getApplicationContext())) {
                checkRemoteWatchRegistration();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed on every pause so it does not stay up over an activity
        // that is no longer in front.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void checkRemoteWatchRegistration() {

        boolean isRemoteWatchNotRegistered = false;
        // The loop stops at the first XSRS device that supports remote watch but is not
        // registered; one such device is enough to prompt the user.
        for (DeviceRecord record : connectionManager.getDeviceRecordList(DeviceCategory.XSRS)) {
            if (record.isTelepathySupported() && !record.isRemotePlayRegistered()) {
                // This device is RemoteWatchDevice and not registered.
                isRemoteWatchNotRegistered = true;
                break;
            }
        }

        if (isRemoteWatchNotRegistered) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.IDMR_TEXT_REMOTE_WATCH);
            builder.setMessage(R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new RemoteWatchDialogListener(this));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
            AlertDialog dlg = builder.create();
            dlg.setCancelable(false);
            try {
                dlg.show();
            } catch (WindowManager.BadTokenException ex) {
                DevLog.e(TAG, "Add Registration Show Error Dialog BadTokenException");
                cancelCall();
            }
        }
    }

    private void connectIfNeeded() {
        // With no active network, the user gets a caution message and the fragment removes itself
        // without trying to connect.
        if (ConnectionChecker.getActiveNetwork(activity) == null) {
            showNetworkError();
        } else {
            ConnectSequence.start(activity, new ConnectCallback(this));
        }
    }

    final void playTitleOnDevice() {
        DevLog.d(TAG, "startPlayTitleOnDevice()");
        // Does nothing when the fragment is detached, or when the progress dialog is already
        // showing. A repeated call during tuning therefore starts nothing new.
        if (getActivity() != null && !progressDialog.isShowing()) {

            progressDialog.show(R.string.IDMR_TEXT_MSG_INFOMATION_UPDATING);
            playRequested = DeviceInfoUtils.isSupported(deviceRecord);

            // serviceId is passed as is and may be null when newInstance got an empty one.
            player.startTuning(playerSessionId, this.serviceId, channelId, playerCallback);
        }
    }

    /**
     * Created once per fragment, so every startTuning call gets the same callback bound to this
     * fragment.
     */
    private final RemotePlayerCallback playerCallback = new TunePlayerCallback(this);

    final void retryOrCancel() {
        // With exactly one live-tuner device there is nothing else to try, so the sequence
        // cancels. With zero or several it reconnects: size 1 leads to cancelCall, size 2 leads to
        // connectIfNeeded.
        if (remoteDevices.size() == 1) {
            cancelCall();
        } else {
            connectIfNeeded();
        }
    }

    final void cancelCall() {
        DevLog.l(TAG, "cancel call");
        // getFragmentManager returns null once the fragment is detached, and then there is nothing
        // to remove.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void showMessageById(int messageId) {
        if (getActivity() == null) {
            return;
        }
        showMessage(getActivity().getString(messageId));
    }

    private void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        DialogUtils.showDialog(getActivity(), message, new NetworkDialogCallback(this));
    }

    private void showNetworkError() {
        DialogUtils.showMessage((Context) activity, R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
        cancelCall();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DevLog.l(TAG, "onActivityResult");
        switch (requestCode) {

        case REQUEST_CODE_PLAY:
            if (resultCode == Activity.RESULT_OK) {
                DevLog.l(TAG, "RESULT_OK");
                // RESULT_OK remembers this device, so the next newInstance tunes without
                // connecting. RESULT_CANCELED clears the selection and retries through
                // retryOrCancel. Any other result code does nothing.
                PlayerSettings.setSelectedDeviceUuid(playerSessionId);
                cancelCall();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                DevLog.l(TAG, "RESULT_CANCELED");
                PlayerSettings.setSelectedDeviceUuid(null);
                retryOrCancel();
            }
            break;

        default:
        }
    }
}

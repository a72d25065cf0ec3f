/*
 * Prepares watching on a device as a headless fragment. start() registers a receiver for its
 * success, error and cancel broadcasts and adds the fragment with the uuid as its only argument.
 * onAttach copies the argument into fields, and onCreate hands off to
 * ConnectSequence.startForWatch with WatchOnSetupCallback. The package-private notify methods
 * report the outcome and remove the fragment. onStart handles a return from an install check as
 * the transfer sequence does, but it tests for the watch app and offers only the plain
 * remote-watch message.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.player.AppInstallChecker;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;

import java.util.List;

/**
 * WatchOnDevice を init するFragment
 */
public class WatchOnDeviceInitializeSequence extends Fragment {

    private static final String ACTION_SUCCESS = "com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence.ACTION_INITIALIZE_SUCCESS";

    private static final String ACTION_ERROR = "com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence.ACTION_INITIALIZE_ERROR";

    private static final String ACTION_CANCEL = "com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence.ACTION_INITIALIZE_CANCEL";

    private static final String ARG_UUID = "ARG_UUID";

    static final String TAG = WatchOnDeviceInitializeSequence.class.getSimpleName();

    /**
     * Package-private, so the callback and listener classes in this package can reach the
     * activity, uuid and flag.
     */
    FragmentActivity activity;

    String uuid;

    final InitializeCallback callback = new WatchOnInitializeCallback(this);

    /**
     * Reset on every attach and in onStart. When it is true at onStart, the restart counts as the
     * return from an install check.
     */
    boolean installCheckPending;

    private DeviceConnectionManager deviceRecordRepository;

    /**
     * The receiver is registered before the fragment is added, so broadcasts sent by the sequence
     * always find it.
     */
    public static void start(FragmentActivity activity, String uuid, InitializeResultListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SUCCESS);
        filter.addAction(ACTION_ERROR);
        filter.addAction(ACTION_CANCEL);

        WatchOnResultReceiver receiver = new WatchOnResultReceiver(listener);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiver, filter);

        Fragment fragment = new WatchOnDeviceInitializeSequence();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        fragment.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        this.activity = getActivity();
        // Read in onAttach so the field is set before onCreate starts setup.
        this.uuid = getArguments().getString(ARG_UUID);
        this.deviceRecordRepository = tvSideView.getDeviceConnectionManager();
        this.installCheckPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Public, unlike the private initialize of the transfer sequence. Each call starts a new
     * ConnectSequence.
     */
    public void initialize() {
        requestSetup();
    }

    @Override
    public void onStart() {
        super.onStart();
        DevLog.v(TAG, "onStart");
        // On that return, the fragment removes itself and clears the flag, then offers the dialog
        // only if the watch app is now installed.
        if (this.installCheckPending) {
            DevLog.d(TAG, "app install check");
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            this.installCheckPending = false;
            if (AppInstallChecker.getInstance().isWatchAppInstalled(activity.getApplicationContext())) {
                showRemoteWatchDialog();
            }
        }
    }

    /**
     * The dialog appears only when some XSRS-category device supports telepathy but has no
     * remote-play registration. OK goes to WatchOnOkListener, Cancel just dismisses, and back does
     * not close it.
     */
    protected void showRemoteWatchDialog() {
        List<DeviceRecord> deviceList = deviceRecordRepository.getDeviceRecords(DeviceCategory.XSRS);
        boolean showRemoteWatch = false;
        for (DeviceRecord device : deviceList) {
            if (device.isTelepathySupported() && !device.isRemotePlayRegistered()) {
                showRemoteWatch = true;
                break;
            }
        }

        if (showRemoteWatch) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new WatchOnOkListener(this));
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            // A BadTokenException from a window that is no longer valid is logged, and no dialog
            // is shown.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                DevLog.e(TAG, "Add Registration Show Error Dialog BadTokenException");
            }
        }
    }

    private void requestSetup() {
        ConnectSequence.startForWatch(activity, new WatchOnSetupCallback(this));
    }

    /**
     * Sends the uuid passed in, which need not equal the uuid field, under the ARG_UUID extra key.
     * If the fragment is detached, nothing is sent or removed.
     */
    final void notifySuccess(final String uuid) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_SUCCESS);
            intent.putExtra(ARG_UUID, uuid);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(WatchOnDeviceInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    /**
     * The error broadcast carries no extras.
     */
    final void notifyError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_ERROR);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(WatchOnDeviceInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    final void notifyCancel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_CANCEL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(WatchOnDeviceInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    /**
     * Broadcasts cancel but, unlike notifyCancel, keeps the fragment attached.
     */
    final void notifyCancelOnly() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(ACTION_CANCEL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

}

/*
 * Asks the user whether to sync a device's channel list, using a fragment that has no view.
 * newInstance packs a DeviceRecord and an overwrite flag into the arguments and commits the add.
 * onCreate reads them, takes the host activity as the SyncListener and, when ChannelTuningHelper
 * reports that a sync is needed, shows a progress dialog and passes a TuningCallback.
 * showSyncDialog builds a yes/no dialog whose button and key listeners hold this fragment.
 * onDestroy dismisses both dialogs, and isFragmentAdded is kept across recreation through the
 * saved state.
 */
package com.draratro.tvsideview.functions.settings.device.legacy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.ChannelTuningHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.util.RecordingFeatureUtils;
import com.draratro.tvsideview.util.dialog.ProgressDialog2;

public class ChannelSyncCheckFragment extends Fragment {
    private static final String TAG = ChannelSyncCheckFragment.class.getSimpleName();

    /**
     * Set from the host activity; it stays null when the host does not implement SyncListener.
     */
    SyncListener listener;

    ProgressDialog2 progressDialog;

    DeviceRecord deviceRecord;

    private static final String KEY_DEVICE_RECORD = "deviceRecord";

    private static final String KEY_OVERWRITE = "isOverwrite";

    private static final String KEY_FRAGMENT_ADDED = "isFragmentAdded";

    private boolean overwrite;

    private AlertDialog dialog;

    boolean isFragmentAdded = false;

    public interface SyncListener {
        public void onCancel();

        public void onConfirm(boolean overwrite);
    }

    /**
     * commit() only schedules the add, so the fragment is created later on the main thread. It is
     * added with a null tag, so it cannot be looked up by tag.
     */
    public static void newInstance(FragmentManager fm, DeviceRecord deviceRecord, boolean overwrite) {
        ChannelSyncCheckFragment self = new ChannelSyncCheckFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_DEVICE_RECORD, deviceRecord);
        args.putBoolean(KEY_OVERWRITE, overwrite);
        self.setArguments(args);

        fm.beginTransaction().add(self, null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // read arguments
        Bundle args = getArguments();
        // A missing flag counts as false.
        overwrite = args.getBoolean(KEY_OVERWRITE, false);
        deviceRecord = args.getParcelable(KEY_DEVICE_RECORD);

        // A host that is not a SyncListener only logs the cast error; listener stays null, and the
        // null check below ends onCreate with no dialog.
        try {
            listener = (SyncListener) getActivity();
        } catch (ClassCastException e) {
            Logger.printStackTrace(e);
        }

        if (listener == null) {
            return;
        }

        // The sync check needs the record's uuid, so nothing is done without a record.
        if (deviceRecord == null) {
            return;
        }

        // restore instance states
        if (savedInstanceState != null) {
            isFragmentAdded = savedInstanceState.getBoolean(KEY_FRAGMENT_ADDED, false);
        }

        // When recreated with the saved flag set, the back stack is popped instead of running the
        // check again.
        if (isFragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // The progress dialog appears only when the check reports that a sync is needed; otherwise
        // onCreate shows nothing.
        if (isSyncNeeded()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(getActivity());
            }
            progressDialog.show();
        }

    }

    final void showSyncDialog() {
        // Dismissing an earlier dialog keeps only one on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_STRING);

        // Lines are joined with "\n": the base message, then the recording notice if recording is
        // available, then the overwrite line if overwrite is set. With both present the message
        // has three lines.
        String message = getActivity().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_MESSAGE);
        if (RecordingFeatureUtils.isRecordingFeatureAvailable(getActivity())) {
            message += "\n";
            message += getActivity().getResources().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_NOTICE);
        }

        if (overwrite) {
            message += "\n";
            message += getActivity().getString(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_MESSAGE_OVERWRITE);
        }
        builder.setMessage(message);

        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new YesClickListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new NoClickListener(this));

        dialog = builder.create();
        // Key events on the dialog go to KeyListener, which holds this fragment.
        dialog.setOnKeyListener(new KeyListener(this));
        dialog.show();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Both dialogs are dismissed and their references cleared, so none stays on screen after
        // the fragment is destroyed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save instance states
        super.onSaveInstanceState(outState);
        // Stores the flag that onCreate reads back on recreation.
        outState.putBoolean(KEY_FRAGMENT_ADDED, isFragmentAdded);
    }

    private boolean isSyncNeeded() {
        boolean isNeeded;
        // When the application context is null, no sync is reported as needed; otherwise that
        // context is given both to the check and to its TuningCallback.
        Context c = getActivity().getApplicationContext();
        if (c == null) {
            isNeeded = false;
        } else {
            isNeeded = ChannelTuningHelper.checkSyncNeeded(deviceRecord.getUuid(), c, new TuningCallback(this, c));
        }
        return isNeeded;
    }
}

/*
 * Runs a channel-list check for one device from a fragment that has no layout of its own, and owns
 * the dialogs around that check. show() packs the device record and the overwrite flag into the
 * arguments and adds the fragment without a container. onCreate reads them back, requires the
 * activity to be a SyncCheckHost, and passes the device id to ChannelSyncChecker together with a
 * SyncCheckCallback. A loading dialog stays up while a check is running. showConfirmDialog builds
 * the Yes/No prompt, whose listeners receive this fragment, and onDestroy dismisses whatever
 * dialog is still showing.
 */
package com.draratro.tvsideview.newsettings.device.legacy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draratro.tvsideview.common.channel.ChannelSyncChecker;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.LoadingDialog;

public class ChannelSyncCheckFragment extends Fragment {
    private static final String TAG = ChannelSyncCheckFragment.class.getSimpleName();
    private static final String ARG_DEVICE_RECORD = "deviceRecord";
    private static final String ARG_IS_OVERWRITE = "isOverwrite";
    /**
     * Restored from the saved state in onCreate; when it is true, the recreated fragment pops the
     * back stack instead of starting a new check.
     */
    boolean fragmentAdded = false;
    private static final String ARG_IS_FRAGMENT_ADDED = "isFragmentAdded";
    DeviceRecord deviceRecord;
    LoadingDialog loadingDialog;
    SyncCheckHost host;
    private AlertDialog confirmDialog;
    private boolean overwrite;

    public static void show(FragmentManager fragmentManager, DeviceRecord deviceRecord, boolean isOverwrite) {
        ChannelSyncCheckFragment fragment = new ChannelSyncCheckFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE_RECORD, deviceRecord);
        args.putBoolean(ARG_IS_OVERWRITE, isOverwrite);
        fragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The null tag and missing container view mean the fragment never shows a layout and
        // exists only to drive dialogs.
        transaction.add(fragment, null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        overwrite = args.getBoolean(ARG_IS_OVERWRITE, false);
        deviceRecord = args.getParcelable(ARG_DEVICE_RECORD);

        // If the activity does not implement SyncCheckHost the cast fails and host stays null, so
        // onCreate returns below without starting any check.
        try {
            host = (SyncCheckHost) getActivity();
        } catch(ClassCastException e) {
            Logger.exception(e);
        }

        if (host == null || deviceRecord == null)
            return;

        if (savedInstanceState != null)
            fragmentAdded = savedInstanceState.getBoolean(ARG_IS_FRAGMENT_ADDED, false);

        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // The loading dialog appears only when ChannelSyncChecker.start returns true; it is
        // created once and reused on later calls.
        if (needsChannelSync()) {

            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }

            loadingDialog.show();
        }
    }

    final void showConfirmDialog() {
        // Dismissing a visible prompt first keeps at most one confirm dialog on screen when this
        // method runs again.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_STRING);
        String message = getActivity().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_MESSAGE)
                + "\n" + getActivity().getString(R.string.IDMR_TEXT_CHANNELLIST_SYNC_NOTICE);
        // With overwrite set the message has three lines: the sync message, the notice, then the
        // overwrite warning.
        if (overwrite) {
            message += "\n" + getActivity().getString(R.string.IDMR_TEXT_UPDATE_CHANNELLIST_MESSAGE_OVERWRITE);
        }
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new SyncConfirmYesListener(this));
        dialogBuilder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new SyncConfirmNoListener(this));
        confirmDialog = dialogBuilder.create();
        confirmDialog.setOnKeyListener(new SyncConfirmKeyListener(this));
        confirmDialog.show();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");

        // Both dialogs are dismissed and cleared before super.onDestroy, so none is left attached
        // to the activity window once the fragment is gone.
        if(loadingDialog != null) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_FRAGMENT_ADDED, fragmentAdded);
    }

    private boolean needsChannelSync() {
        Context context = getActivity().getApplicationContext();
        // A null application context makes the check report false, so no loading dialog is shown.
        if (context == null)
            return false;
        return ChannelSyncChecker.start(deviceRecord.getId(), context, new SyncCheckCallback(this, context));
    }
}

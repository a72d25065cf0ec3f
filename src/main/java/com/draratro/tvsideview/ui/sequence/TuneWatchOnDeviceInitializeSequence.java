/*
 * Picks the device to watch on and reports its uuid by local broadcast, as a headless fragment
 * that removes itself on success or cancel. onCreate reads the device list and notes whether it
 * holds exactly one entry. startInitialize then reuses the uuid saved in PlayerSettings when that
 * device still exists and is initialized. Otherwise a single device is used directly or checked
 * for streaming, and several devices go to a selection dialog whose listeners can call
 * reshowSelection and notifyCancel. For example, one uninitialized device with no saved uuid leads
 * to connectDevice and DeviceStreamingChecker.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceSettings;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.function.ServiceFunction;
import com.draratro.tvsideview.common.player.PlayerSettings;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * WatchOnDevice を init するFragment
 * デバイスが1台だけの時はそのデバイスを、2台以上の場合は選択ダイアログを表示
 */
public class TuneWatchOnDeviceInitializeSequence extends Fragment {

    /**
     * The success broadcast carries the chosen uuid under EXTRA_RESULT_UUID; the cancel broadcast
     * carries no extras.
     */
    private static final String ACTION_SUCCESS = "com.draratro.tvsideview.ui.sequence.TuneWatchOnDeviceInitializeSequence.ACTION_INITIALIZE_SUCCESS";

    private static final String ACTION_CANCEL = "com.draratro.tvsideview.ui.sequence.TuneWatchOnDeviceInitializeSequence.ACTION_INITIALIZE_CANCEL";

    private static final String ARG_DEVICE_LIST = "ARG_DEVICE_LIST";

    private static final String EXTRA_RESULT_UUID = "RESULT_UUID";

    static final String TAG = TuneWatchOnDeviceInitializeSequence.class.getSimpleName();

    private DeviceConnectionManager deviceRecordRepository;

    private DeviceSettings deviceSettings;

    private FragmentActivity activity;

    private AlertDialog selectionDialog;

    private List<DeviceRecord> deviceList;

    /**
     * True only for exactly one entry. An empty list counts as several devices and leads to a
     * selection dialog with no items.
     */
    private boolean singleDevice = false;

    /**
     * Package-private, so the listener and callback classes in this package can reach it.
     */
    DeviceRecord selectedDevice;

    private DeviceListAdapter deviceAdapter;

    /**
     * The receiver is registered before the fragment is added, so results sent during setup are
     * not missed. The list travels as parcelables in the arguments.
     */
    public static void start(FragmentActivity activity, ArrayList<DeviceRecord> deviceList, InitializeResultListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SUCCESS);
        filter.addAction(ACTION_CANCEL);

        SelectionResultReceiver receiver = new SelectionResultReceiver(listener);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiver, filter);

        Fragment fragment = new TuneWatchOnDeviceInitializeSequence();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_DEVICE_LIST, deviceList);
        fragment.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.l(TAG, "onCreate");

        this.activity = getActivity();
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        this.deviceRecordRepository = tvSideView.getDeviceConnectionManager();
        this.deviceSettings = tvSideView.getDeviceSettings();
        this.selectedDevice = null;
        // The list is read on every onCreate, so a recreated fragment repeats the whole check.
        this.deviceList = getArguments().getParcelableArrayList(ARG_DEVICE_LIST);
        if (deviceList.size() == 1) {
            this.singleDevice = true;
        } else {
            this.singleDevice = false;
        }

        startInitialize();
    }

    private void startInitialize() {
        DevLog.l(TAG, "startInitialize");

        // 前回選択したデバイスがある場合、存在するかチェック
        String selectedUuid = PlayerSettings.getSelectedDeviceUuid();
        // The saved uuid is kept only when its device exists but is not initialized. The other
        // fallback paths reset it to null before calling showDeviceSelection.
        if (selectedUuid != null) {
            if (deviceRecordRepository.hasDeviceRecord(selectedUuid)) {
                // 存在する場合、初期化状態をチェック
                if (deviceSettings.isInitialized(selectedUuid)) {
                    // 初期化済み
                    try {
                        selectedDevice = deviceRecordRepository.getDeviceRecord(selectedUuid);
                    } catch (IllegalArgumentException e) {
                        // デバイスを取得できない場合は例外がThrowされるのでCatchする
                        PlayerSettings.setSelectedDeviceUuid(null);
                        showDeviceSelection(deviceList);
                        return;
                    }
                    // Returning here skips the selection dialog entirely.
                    notifySuccess(selectedDevice.getUuid());
                    return;
                } else {
                    // 未初期化の場合はダイアログを表示する
                    showDeviceSelection(deviceList);
                }
            } else {
                // 前回選択したデバイスが存在しない場合
                PlayerSettings.setSelectedDeviceUuid(null);
                showDeviceSelection(deviceList);
            }
        } else {
            // 前回選択したデバイスがない場合
            PlayerSettings.setSelectedDeviceUuid(null);
            showDeviceSelection(deviceList);
        }
    }

    private void showDeviceSelection(final List<DeviceRecord> devicesList) {
        DevLog.l(TAG, "showBDRDialog");

        // With one device no dialog appears: an initialized device succeeds at once, otherwise the
        // streaming check runs and its callback decides the outcome.
        if (singleDevice) {
            selectedDevice = devicesList.get(0);
            if (deviceSettings.isInitialized(selectedDevice.getUuid())) {
                notifySuccess(selectedDevice.getUuid());
            } else {
                connectDevice(selectedDevice);
            }
        } else {
            deviceAdapter = new DeviceListAdapter(getActivity(), 0, devicesList);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.IDMR_TEXT_COMMON_SELECT_DEVICE_STRING);

            View content = getActivity().getLayoutInflater().inflate(R.layout.update_device_select_dialog, null);
            ((TextView) content.findViewById(R.id.update_device_message)).setText(R.string.IDMR_TEXT_MSG_TUNE_DEVICE_SELECT);
            ListView listDevice = (ListView) content.findViewById(R.id.list_view);

            listDevice.setAdapter(deviceAdapter);
            // DeviceItemClickListener gets the same list the adapter shows, so clicked positions
            // map to the same records.
            listDevice.setOnItemClickListener(new DeviceItemClickListener(this, devicesList));

            builder.setView(content);
            builder.setInverseBackgroundForced(true);
            // The Cancel button goes to SelectionCancelListener. Back and outside touches go to
            // SelectionDismissListener, since setCanceledOnTouchOutside makes an outside touch a
            // cancel.
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new SelectionCancelListener(this));
            builder.setCancelable(true);
            builder.setOnCancelListener(new SelectionDismissListener(this));

            selectionDialog = builder.create();
            selectionDialog.setCanceledOnTouchOutside(true);
            selectionDialog.show();
        }
    }

    private void connectDevice(DeviceRecord device) {
        // StreamingCheckCallback receives the device itself, so it can act on the check result for
        // that record.
        DeviceStreamingChecker.checkFunction(activity, device.getUuid(), ServiceFunction.FUNCTION_STREAMING, new StreamingCheckCallback(this, device));
    }

    /**
     * With several devices, any open dialog is dismissed before a new one is built, so two dialogs
     * never stack. A single device offers no other choice, so this cancels instead.
     */
    final void reshowSelection() {
        if (!singleDevice) {
            if (selectionDialog != null && selectionDialog.isShowing()) {
                selectionDialog.dismiss();
                selectionDialog = null;
            }
            showDeviceSelection(deviceList);
        } else {
            notifyCancel();
        }
    }

    /**
     * The dialog is dismissed before the fragment is removed, so its window does not outlive the
     * fragment. With no activity attached, nothing is sent or removed.
     */
    private void notifySuccess(final String uuid) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (selectionDialog != null && selectionDialog.isShowing()) {
                selectionDialog.dismiss();
                selectionDialog = null;
            }

            Intent intent = new Intent(ACTION_SUCCESS);
            intent.putExtra(EXTRA_RESULT_UUID, uuid);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(TuneWatchOnDeviceInitializeSequence.this).commitAllowingStateLoss();
        }
    }

    /**
     * Uses the same order as notifySuccess, but sends a cancel broadcast with no extras.
     */
    final void notifyCancel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (selectionDialog != null && selectionDialog.isShowing()) {
                selectionDialog.dismiss();
                selectionDialog = null;
            }

            Intent intent = new Intent(ACTION_CANCEL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            getFragmentManager().beginTransaction().remove(TuneWatchOnDeviceInitializeSequence.this).commitAllowingStateLoss();
        }
    }

}

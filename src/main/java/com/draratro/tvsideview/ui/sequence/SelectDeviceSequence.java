/*
 * The static entry points build one instance per request and call showList. A single device goes
 * straight to connect; otherwise a dialog lists the devices. Tapping a row dismisses the dialog
 * and connects. The cancel button, back or a touch outside reports a cancel with no record.
 * Connecting runs asynchronously through DeviceConnectSequence, whose result or cancel is turned
 * into one of the SelectDeviceCallback methods. The dialog field is shared between showList and
 * the row click listener.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.List;

/**
 * Lets the user pick one device from a list, then connects it through DeviceConnectSequence. A list
 * of one device skips the dialog. The outcome goes to SelectDeviceCallback: the selected device once
 * it is connected, the init result when connecting did not succeed, or a cancel (with a null record
 * when nothing was picked).
 */
public class SelectDeviceSequence {

    /**
     * The record is null in onCancelled only when the list was dismissed; a cancel during
     * connecting passes the device that was being connected.
     */
    public interface SelectDeviceCallback {
        void onDeviceSelected(DeviceRecord deviceRecord);

        void onCancelled(DeviceRecord deviceRecord);

        void onDeviceInitialized(DeviceRecord deviceRecord, DeviceInitResult result);
    }

    /**
     * One row of a device list.
     */
    public static class DeviceItem {
        public final DeviceRecord record;

        public DeviceItem(DeviceRecord record) {
            this.record = record;
        }

        @Override
        public String toString() {
            return record.getClientAliasName();
        }
    }

    private final Context context;
    private final List<DeviceRecord> devices;
    private final SelectDeviceCallback callback;
    private final String message;
    private final DeviceRecord currentDevice;
    /**
     * Assigned in showList before the dialog is shown, so the row click listener can dismiss it;
     * it stays null when the one-device shortcut skips the dialog.
     */
    private AlertDialog dialog;

    public static void start(Context context, List<DeviceRecord> devices, SelectDeviceCallback callback) {
        start(context, devices, callback, null);
    }

    /**
     * currentDevice, when it is in the list, is shown checked.
     */
    public static void start(Context context, List<DeviceRecord> devices, SelectDeviceCallback callback, DeviceRecord currentDevice) {
        // The message is null here, so the list gets the default heading.
        new SelectDeviceSequence(context, devices, callback, null, currentDevice).showList();
    }

    /**
     * Same as start, with message shown above the list.
     */
    public static void selectDevice(Context context, List<DeviceRecord> devices, String message, SelectDeviceCallback callback) {
        // No current device is passed, so no row is shown checked.
        new SelectDeviceSequence(context, devices, callback, message, null).showList();
    }

    private SelectDeviceSequence(Context context, List<DeviceRecord> devices, SelectDeviceCallback callback, String message, DeviceRecord currentDevice) {
        this.context = context;
        this.devices = devices;
        this.callback = callback;
        this.message = message;
        this.currentDevice = currentDevice;
    }

    private void showList() {
        // One device is connected at once, with no dialog and no chance to cancel before
        // connecting. An empty list does not take this branch and gets a dialog with no rows.
        if (devices.size() == 1) {
            connect(devices.get(0));
            return;
        }

        DeviceSelector.DeviceListAdapter adapter = new DeviceSelector.DeviceListAdapter(context, 0, devices);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.IDMR_TEXT_SELECT_REMOTE_TV_POPUP_TITLE);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        TextView heading = (TextView) dialogView.findViewById(R.id.dialog_message);
        // Without a caller message the heading falls back to the default prompt text.
        if (message != null) {
            heading.setText(message);
        } else {
            heading.setText(R.string.IDMR_DIALOG_ASK_OK_CANCEL_TEXT);
        }
        ListView list = (ListView) dialogView.findViewById(R.id.list_selectPlace);
        list.setAdapter(adapter);
        // Rows are matched to the current device by uuid, not by object identity. Single choice
        // mode is switched on only when a match exists, so otherwise no row is checkable. If uuids
        // A, B, A are listed with current A, row 0 is checked and then row 2 takes the check,
        // since single choice keeps one row.
        if (currentDevice != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getUuid().equals(currentDevice.getUuid())) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(i, true);
                }
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss() does not fire the cancel listener, so a picked row never reports a
                // cancel of the list.
                dialog.dismiss();
                // The clicked position indexes devices directly, so the adapter's rows must follow
                // the list's order.
                connect(devices.get(position));
            }
        });
        builder.setView(dialogView);
        // The button reports a cancel with a null record, the same as the cancel listener below.
        builder.setNegativeButton(R.string.IDMR_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onCancelled(null);
            }
        });
        // Fires on back or, because of setCanceledOnTouchOutside below, on a touch outside the
        // dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onCancelled(null);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Connects with the general function type. A SUCCESS result reports the device as selected;
     * any other result goes to onDeviceInitialized with that result. A cancel during connecting
     * reports the record, unlike a cancel of the list.
     */
    private void connect(final DeviceRecord record) {
        DeviceConnectSequence.startByIdWithType(context, record.getUuid(), ConnectUtil.FunctionType.FUNCTION_GENERAL,
                new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result == DeviceInitResult.SUCCESS) {
                            callback.onDeviceSelected(record);
                        } else {
                            callback.onDeviceInitialized(record, result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancelled(record);
                    }
                });
    }
}

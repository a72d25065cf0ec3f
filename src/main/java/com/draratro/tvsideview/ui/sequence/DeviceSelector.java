/*
 * Picks the device to stream from and reports it through SelectionCallback. autoSelectLastDevice
 * first tries to reuse the current streaming session's device, and shows the picker only when that
 * fails. With exactly one device the picker is skipped: the device is either reported at once or
 * connected through DeviceConnectSequence. With several devices a list dialog is shown, where a
 * tap starts the connect sequence. A failed connection reopens the list, or reports a cancel when
 * there is nothing else to choose. DeviceListAdapter draws each row with one of two layouts,
 * chosen by whether the device's uuid is registered with the connection manager.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.DeviceIconCache;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.ViewAlphaUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelector {

    /**
     * onDeviceSelected gets the chosen record. onCancel is reported when the user dismisses the
     * picker, when the connect sequence is cancelled, or when a single device fails to connect.
     */
    public interface SelectionCallback {
        void onDeviceSelected(DeviceRecord device);

        void onCancel();
    }

    public static final String TAG = "k";

    public DeviceConnectionManager connectionManager;
    public RemoteClientManager clientManager;
    public FragmentActivity activity;
    public List<DeviceRecord> devices;
    public DeviceListAdapter adapter;
    /**
     * Set only in the constructor, true when the list has exactly one entry. It decides whether a
     * list dialog is ever built, and whether a failed connection reopens the picker or cancels.
     */
    public boolean singleDevice = false;
    public SelectionCallback callback;
    /**
     * The click and cancel handlers dismiss through this field, which works because it is assigned
     * from builder.create() before the dialog is shown.
     */
    public AlertDialog dialog;
    public DeviceRecord selectedDevice;

    /**
     * Session reuse is tried first, so the picker appears only when the current session cannot be
     * used.
     */
    public static void show(FragmentActivity activity, ArrayList<DeviceRecord> devices, SelectionCallback callback) throws IllegalArgumentException {

        new DeviceSelector(activity, devices, callback).autoSelectLastDevice();
    }

    public DeviceSelector(FragmentActivity activity, ArrayList<DeviceRecord> devices, SelectionCallback callback) {
        this.activity = activity;
        this.callback = callback;

        TvSideViewApplication app = (TvSideView) activity.getApplication();
        clientManager = app.getRemoteClientManager();
        connectionManager = app.getConnectionHelper();
        selectedDevice = null;

        this.devices = devices;

        // An empty list leaves singleDevice false, so the multi-device branch later shows a dialog
        // with no rows.
        if (devices.size() == 1) {
            singleDevice = true;
        } else {
            singleDevice = false;
        }
    }

    /**
     * Called after a connect result other than SUCCESS. With several devices, any open list is
     * replaced by a fresh one so the user can pick again; a lone device has no alternative, so the
     * caller gets onCancel.
     */
    public final void reloadDevices() {
        if (!singleDevice) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            showDeviceDialog(devices);
        } else {
            callback.onCancel();
        }
    }

    public final void showDeviceDialog(
            final List<DeviceRecord> devices) {

        // A device whose uuid is already registered with the connection manager is reported
        // without connecting again; otherwise the streaming connect sequence runs first.
        if (singleDevice) {
            selectedDevice = devices.get(0);
            if (connectionManager.isRegisteredUuid(selectedDevice.getUuid())) {
                callback.onDeviceSelected(selectedDevice);
            } else {
                connect(selectedDevice);
            }

        } else {
            // An open dialog is dismissed before a new one is built, so at most one device list is
            // on screen.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            // A new adapter is made for each showing, so row dimming and layouts reflect the
            // registration state at that moment.
            adapter = new DeviceListAdapter(activity, 0, devices);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.IDMR_TEXT_SELECT_REMOTE_TV_POPUP_TITLE);

            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_select, null);
            TextView heading = (TextView) dialogView.findViewById(R.id.dialog_message);
            heading.setText(R.string.IDMR_DIALOG_ASK_OK_CANCEL_TEXT);
            ListView list = (ListView) dialogView.findViewById(R.id.list_selectPlace);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // The result does not arrive here: connect() reports it later through its own
                    // callback, while the list closes right away.
                    selectedDevice = devices.get(position);
                    connect(selectedDevice);
                    dialog.dismiss();
                }
            });

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);

            // The Cancel button and the OnCancelListener below both end in callback.onCancel(), so
            // every way of leaving the dialog without a choice reports a cancel.
            builder.setNegativeButton(R.string.IDMR_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    callback.onCancel();
                }
            });

            builder.setCancelable(true);
            builder.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                    callback.onCancel();
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

    }

    /**
     * A null session id, or one that the client manager does not know, is cleared and the picker
     * shown. An id known to both managers is resolved to its record and reported directly; if
     * getRecord throws IllegalArgumentException the id is cleared and the picker shown. An id
     * known only to the client manager shows the picker but keeps the id.
     */
    public final void autoSelectLastDevice() {

        String uuid = StreamingPlayer.getCurrentSessionId();
        if (uuid == null || !clientManager.isRegistered(uuid)) {
            StreamingPlayer.setCurrentSessionId(null);
            showDeviceDialog(devices);
            return;
        }

        if (connectionManager.isRegisteredUuid(uuid)) {
            DeviceRecord selected;
            try {
                selected = clientManager.getRecord(uuid);
                selectedDevice = selected;
            } catch (IllegalArgumentException e) {
                StreamingPlayer.setCurrentSessionId(null);
                showDeviceDialog(devices);
                return;
            }
            callback.onDeviceSelected(selected);
        } else {
            showDeviceDialog(devices);
        }
    }

    /**
     * The record is captured so that a SUCCESS result reports the same device that was tried; any
     * other result goes through reloadDevices().
     */
    public final void connect(final DeviceRecord record) {
        DeviceConnectSequence.startByIdWithType(activity, record.getUuid(),
                ConnectUtil.FunctionType.FUNCTION_STREAMING, new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result == DeviceInitResult.SUCCESS) {
                            callback.onDeviceSelected(record);
                        } else {
                            reloadDevices();
                        }
                    }
                });
    }

    /**
     * Rows need a Context whose application context is TvSideView, since the constructor casts it
     * to reach the connection manager.
     */
    public static class DeviceListAdapter extends ArrayAdapter<DeviceRecord> {

        public final static int TYPE_CONNECTED = 0;
        public final static int TYPE_DISCONNECTED = 1;

        public final Context context;
        public final LayoutInflater inflater;
        public final DeviceConnectionManager connectionManager;
        public final List<DeviceRecord> devices;

        public DeviceListAdapter(Context context, int resourceId, List<DeviceRecord> deviceList) {
            super(context, resourceId, deviceList);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TvSideView app = (TvSideView) context.getApplicationContext();
            connectionManager = app.getConnectionHelper();
            this.devices = deviceList;
        }

        /**
         * Declaring two view types makes the ListView hand getView only recycled rows of the same
         * layout, so getItemViewType must return 0 or 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            DeviceRecord device = devices.get(position);
            if (connectionManager.isRegisteredUuid(device.getUuid())) {
                return TYPE_CONNECTED;
            } else {
                return TYPE_DISCONNECTED;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view already has the layout for this position's type, so inflation is
            // needed only when convertView is null.
            View v = convertView;

            if (v == null) {
                int type = getItemViewType(position);
                switch (type) {
                    case TYPE_CONNECTED:
                        v = inflater.inflate(R.layout.list_item_select_device, null);
                        break;

                    case TYPE_DISCONNECTED:
                        v = inflater.inflate(R.layout.list_item_select_device_off_line, null);
                        break;
                }
            }

            DeviceRecord record = devices.get(position);
            DeviceRecordUtils.getServerUrl(record);

            ImageView thumbnail = (ImageView) v.findViewById(R.id.list_item_select_device_img);
            loadThumbnail(thumbnail, record);

            TextView name = (TextView) v.findViewById(R.id.list_item_select_device_name);
            name.setText(devices.get(position).getClientAliasName());

            TextView details = (TextView) v.findViewById(R.id.list_item_specific);
            // The details view is null-checked because only some row layouts may contain it.
            // Dedicated clients are checked first, so such a device shows the home-network text
            // even if it supports wake-on-LAN.
            if (details != null) {
                if (devices.get(position).getClientType() == ClientType.DEDICATED_XSRS) {
                    details.setText(R.string.IDMR_TEXT_HOME_NETWORK);
                } else if (devices.get(position).isWolSupported()) {
                    details.setText(R.string.IDMR_TEXT_DLNA_STANDBY);
                } else {
                    details.setText(R.string.IDMR_TEXT_DLNA_NON);
                }
            }

            // Unregistered devices have their name, thumbnail and details dimmed; registered ones
            // have name and thumbnail undimmed, because a recycled row may still be dimmed from
            // earlier use.
            if (connectionManager.isRegisteredUuid(record.getUuid())) {
                ViewAlphaUtil.undimView(name);
                ViewAlphaUtil.undimView(thumbnail);
            } else {
                ViewAlphaUtil.dimView(name);
                ViewAlphaUtil.dimView(thumbnail);
                ViewAlphaUtil.dimView(details);
            }

            return v;
        }

        /**
         * A cached icon is set at once; otherwise the DrawableCallback sets the icon when it
         * loads, on the ImageView captured here.
         */
        public final void loadThumbnail(final ImageView imageView, final DeviceRecord record) {
            Drawable cached = DeviceIconCache.getDeviceIcon(context, record, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable d) {
                    imageView.setImageDrawable(d);
                }
            });
            if (cached != null) {
                imageView.setImageDrawable(cached);
            }
        }
    }

}

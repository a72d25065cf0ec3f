/*
 * Shows the device list in an AlertDialog and tracks two selections: the committed selectedId and
 * selectedType, and the pendingId and pendingType set by row clicks. Clicks only move the
 * adapter's checked row. OK commits the pending pair and reports the committed uuid to the
 * listener, while Cancel puts the adapter back on the committed pair.
 */
package com.draratro.tvsideview.functions.detail.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem.ItemType;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectDialog extends AlertDialog {

    public interface DeviceSelectListener {
        public void onSelected(String selectedUuid);
    }

    /**
     * A private copy of the caller's list, so later changes to that list do not reach the adapter;
     * a null list gives an empty dialog.
     */
    public final List<SelectDeviceItem> items = new ArrayList<SelectDeviceItem>();
    public DeviceSelectAdapter adapter;
    public String selectedId;
    public String pendingId;
    public ItemType selectedType;
    public ItemType pendingType;

    public DeviceSelectDialog(Context context, List<SelectDeviceItem> list, String defaultItemId, final DeviceSelectListener listener) {
        super(context);

        if (list != null) {
            items.addAll(list);
        }

        // Preselects the first item whose uuid equals defaultItemId and takes its type too; a null
        // defaultItemId matches nothing.
        for (SelectDeviceItem item : items) {
            String uuid = item.getUuid();
            if (uuid != null && uuid.equals(defaultItemId)) {
                selectedId = defaultItemId;
                selectedType = item.getType();
                break;
            }
        }

        // fall back to the first item that has both an id and a type
        if (selectedId == null) {
            for (SelectDeviceItem curItem : items) {
                String uuid = curItem.getUuid();
                ItemType type = curItem.getType();
                if (uuid != null && type != null) {
                    selectedId = uuid;
                    selectedType = type;
                    break;
                }
            }
        }

        setUpView(context, listener);
    }

    public final void setUpView(Context context, final DeviceSelectListener listener) {

        setTitle(R.string.TVSIDEVIEW_STRING_PLAY_DEVICE_TITLE_TXT);
        LayoutInflater inflater = LayoutInflater.from(context);
        ListView view = (ListView) inflater.inflate(R.layout.device_select_list, null, false);
        // The adapter starts from the committed selection, and the list view is inflated without a
        // parent because setView attaches it.
        adapter = new DeviceSelectAdapter(context, items, selectedId, selectedType);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {

                // A click on a row whose uuid equals the pending one is ignored.
                if (pendingId != null && pendingId.equals(items.get(position).getUuid())) {
                    return;
                }

                SelectDeviceItem item = items.get(position);
                pendingId = item.getUuid();
                pendingType = item.getType();

                adapter.setSelectedId(pendingId);
                adapter.setSelectedType(pendingType);
                // Redraws the rows so the radio button moves to the clicked one; nothing is
                // committed yet.
                adapter.notifyDataSetChanged();
            }
        });

        setView(view);
        setInverseBackgroundForced(true);

        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.IDMR_TEXT_CANCEL), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the adapter back on the committed selection, dropping the pending click.
                // The pending values are cleared too.
                pendingId = null;
                pendingType = null;
                adapter.setSelectedId(selectedId);
                adapter.setSelectedType(selectedType);
                adapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.TVSIDEVIEW_STRING_UI_OK_BUTTON), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With no click since opening, the selection chosen in the constructor stays, so
                // OK still reports it; it is null when no item has both a uuid and a type.
                if (pendingId != null && pendingType != null) {
                    selectedId = pendingId;
                    selectedType = pendingType;
                }

                if (listener == null) {
                    return;
                }
                listener.onSelected(selectedId);
            }
        });
    }
}

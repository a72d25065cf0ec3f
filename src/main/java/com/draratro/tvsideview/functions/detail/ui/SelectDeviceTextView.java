/*
 * A text view that shows the label of the currently targeted device and, when tapped, opens a
 * dialog listing this mobile, registered devices, IR devices and DLNA renderers. Each
 * configuration setter calls refreshDeviceList, which rebuilds the shared items list with
 * buildDeviceItemsWithDmr and then updateVisibility. updateVisibility settles the displayed uuid
 * and type, tells the listener, sets the text and chooses between a plain label and a clickable
 * one. The dialog rebuilds the list with buildDeviceItems before showing it. Picking a row stores
 * its label, uuid and type and notifies the listener, while cancelling restores the adapter
 * selection and rebuilds with the DMR variant.
 */
package com.draratro.tvsideview.functions.detail.ui;

import app.dlna.RendererActions;
import app.dlna2.DlnaDevice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectDeviceTextView extends AppCompatTextView {
    public static final String TAG = "SelectDeviceTextView";
    /**
     * Rebuilt in place by both build methods. Header rows are included, so its size can exceed
     * itemCount.
     */
    public final List<SelectDeviceItem> items;
    public List<DeviceRecord> registeredDevices;
    public List<DeviceRecord> irDevices;
    public boolean mobileEnabled;
    public boolean dmrEnabled;
    /**
     * Null until a selection or default is set. getDisplayedUuid then falls back to the first row
     * that has a uuid.
     */
    public String displayedUuid;
    public SelectDeviceItem.ItemType displayedItemType;
    public String displayedLabel;
    /**
     * Counts selectable entries, not headers. In the DMR variant it also adds one for the
     * last-used renderer slot, even when no such renderer is listed.
     */
    public int itemCount;
    public DeviceSelectionListener listener;
    public final Context context;
    public LastDmrDeviceInfo.DmrDeviceInfoType dmrInfoType;

    public interface DeviceSelectionListener {
        void onItemsChanged(int count, String uuid);
    }

    public SelectDeviceTextView(Context context) {
        super(context);
        this.items = new ArrayList();
        this.mobileEnabled = false;
        this.dmrEnabled = false;
        this.displayedUuid = null;
        this.displayedItemType = null;
        this.context = context;
        initView();
    }

    public SelectDeviceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new ArrayList();
        this.mobileEnabled = false;
        this.dmrEnabled = false;
        this.displayedUuid = null;
        this.displayedItemType = null;
        this.context = context;
        initView();
    }

    public SelectDeviceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.items = new ArrayList();
        this.mobileEnabled = false;
        this.dmrEnabled = false;
        this.displayedUuid = null;
        this.displayedItemType = null;
        this.context = context;
        initView();
    }

    /**
     * Static accessors used by the anonymous listeners in showSelectionDialog. Each setter returns
     * the value it stored.
     */
    public static void openSelectionDialog(SelectDeviceTextView view) {
        view.showSelectionDialog();
    }

    public static String uuidOf(SelectDeviceTextView view) {
        return view.displayedUuid;
    }

    public static String setUuidOf(SelectDeviceTextView view, String uuid) {
        view.displayedUuid = uuid;
        return uuid;
    }

    public static SelectDeviceItem.ItemType itemTypeOf(SelectDeviceTextView view) {
        return view.displayedItemType;
    }

    public static SelectDeviceItem.ItemType setItemTypeOf(SelectDeviceTextView view, SelectDeviceItem.ItemType type) {
        view.displayedItemType = type;
        return type;
    }

    public static void rebuildDmrItems(SelectDeviceTextView view) {
        view.buildDeviceItemsWithDmr();
    }

    public static String labelOf(SelectDeviceTextView view) {
        return view.displayedLabel;
    }

    public static String setLabelOf(SelectDeviceTextView view, String label) {
        view.displayedLabel = label;
        return label;
    }

    public static List itemsOf(SelectDeviceTextView view) {
        return view.items;
    }

    public static DeviceSelectionListener listenerOf(SelectDeviceTextView view) {
        return view.listener;
    }

    /**
     * Counts header rows too, so it can differ from itemCount.
     */
    public int getDeviceNum() {
        return this.items.size();
    }

    public SelectDeviceItem.ItemType getDisplayedItemType() {
        // Without an explicit type, the first row whose uuid matches decides the type. A
        // registered record can appear both as a Device row and as a Renderer row with the same
        // uuid. Because Device rows are built first, a plain uuid match returns Device.
        if (this.displayedItemType != null) {
            return this.displayedItemType;
        }
        for (SelectDeviceItem item : this.items) {
            if (item.getUuid() != null && item.getUuid().equals(getDisplayedUuid())) {
                return item.getType();
            }
        }
        return null;
    }

    public String getDisplayedUuid() {
        if (this.displayedUuid != null) {
            return this.displayedUuid;
        }
        // Category and Description rows have a null uuid and are skipped. With the mobile entry
        // enabled, "Mobile" is therefore the fallback.
        for (SelectDeviceItem item : this.items) {
            if (item.getUuid() != null) {
                return item.getUuid();
            }
        }
        return null;
    }

    /**
     * Each of these setters rebuilds the whole list, and each rebuild queries the renderers again.
     */
    public void setIrDeviceList(List<DeviceRecord> records) {
        this.irDevices = records;
        refreshDeviceList();
    }

    public void setRegisterDeviceList(List<DeviceRecord> records) {
        this.registeredDevices = records;
        refreshDeviceList();
    }

    public void setMobileDevice(boolean enable) {
        this.mobileEnabled = enable;
        refreshDeviceList();
    }

    public void setDmrInfo(boolean enable, LastDmrDeviceInfo.DmrDeviceInfoType dmrInfoType) {
        this.dmrEnabled = enable;
        this.dmrInfoType = dmrInfoType;
        refreshDeviceList();
    }

    private List<SelectDeviceItem> getDmrDeviceList() {
        return collectDeviceItems();
    }

    public void setUpdateSelectedDeviceListener(DeviceSelectionListener listener) {
        this.listener = listener;
        refreshDeviceList();
    }

    public final void initView() {
        setMaxLines(2);
        setTextColor(this.context.getResources().getColor(R.color.remote_text_color_highlight, null));
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // setTextSize(float) takes sp, so the pixel dimension is divided by scaledDensity. For
        // example, 42 px at a scaledDensity of 3.0 gives 14 sp.
        setTextSize(this.context.getResources().getDimensionPixelSize(R.dimen.tv_remote_device_selector_font_size) / metrics.scaledDensity);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    // True when more than one kind of device is shown, so category headers are needed.
    public final boolean hasMultipleSections() {
        // Counts non-empty sections. Example: mobile enabled plus two registered devices gives n =
        // 2, so headers are added. The DMR section counts only if collecting renderers returns at
        // least one item.
        int n = 0;
        if (this.mobileEnabled) {
            n = 0 + 1;
        }
        if (this.registeredDevices != null && this.registeredDevices.size() > 0) {
            n++;
        }
        if (this.irDevices != null && this.irDevices.size() > 0) {
            n++;
        }
        if (this.dmrEnabled) {
            List<SelectDeviceItem> dmrItems = getDmrDeviceList();
            if (dmrItems != null && dmrItems.size() > 0) {
                n++;
            }
        }
        if (n > 1) {
            return true;
        }
        return false;
    }

    public final void updateDisplayedText() {
        String displayedTargetUuid = getDisplayedUuid();
        // compareTo returning 0 means the strings are equal. If no row matches, the previous text
        // is left unchanged.
        if (displayedTargetUuid != null) {
            for (SelectDeviceItem item : this.items) {
                String uuid = item.getUuid();
                if (uuid != null && displayedTargetUuid.compareTo(uuid) == 0) {
                    setText(item.getLabel());
                    return;
                }
            }
        }
    }

    public final void showSelectionDialog() {
        // The list is rebuilt without the last-used renderer entry before the adapter gets it. The
        // click handler indexes items by the clicked position, so the adapter rows must map one to
        // one onto this list.
        buildDeviceItems();
        final DeviceSelectAdapter dsAdapter = new DeviceSelectAdapter(this.context, this.items, this.displayedUuid, this.displayedItemType);
        ListView listView = (ListView) LayoutInflater.from(this.context).inflate(R.layout.tv_remote_device_list, null, false);
        listView.setAdapter(dsAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(this.context).setView(listView).setInverseBackgroundForced(true)
                .setNegativeButton(getResources().getString(R.string.IDMR_TEXT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling moves the adapter highlight back to the stored selection and restores
                // the list that refreshDeviceList builds.
                dsAdapter.setSelectedId(SelectDeviceTextView.uuidOf(SelectDeviceTextView.this));
                dsAdapter.setSelectedType(SelectDeviceTextView.itemTypeOf(SelectDeviceTextView.this));
                dsAdapter.notifyDataSetChanged();
                SelectDeviceTextView.rebuildDmrItems(SelectDeviceTextView.this);
                dialogInterface.dismiss();
            }
        }).setTitle(getResources().getString(R.string.IDMR_TEXT_SELECT_DEVICE)).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                SelectDeviceTextView.setLabelOf(SelectDeviceTextView.this, ((SelectDeviceItem) SelectDeviceTextView.itemsOf(SelectDeviceTextView.this).get(position)).getLabel());
                String selectedUuid = ((SelectDeviceItem) SelectDeviceTextView.itemsOf(SelectDeviceTextView.this).get(position)).getUuid();
                dsAdapter.setSelectedId(selectedUuid);
                dsAdapter.notifyDataSetChanged();
                SelectDeviceTextView.setUuidOf(SelectDeviceTextView.this, selectedUuid);
                SelectDeviceTextView.setItemTypeOf(SelectDeviceTextView.this, ((SelectDeviceItem) SelectDeviceTextView.itemsOf(SelectDeviceTextView.this).get(position)).getType());
                SelectDeviceTextView.this.setText(SelectDeviceTextView.labelOf(SelectDeviceTextView.this));
                if (SelectDeviceTextView.listenerOf(SelectDeviceTextView.this) != null) {
                    // This passes items.size(), which includes header rows, whereas
                    // updateVisibility passes itemCount.
                    SelectDeviceTextView.listenerOf(SelectDeviceTextView.this).onItemsChanged(SelectDeviceTextView.itemsOf(SelectDeviceTextView.this).size(), SelectDeviceTextView.uuidOf(SelectDeviceTextView.this));
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    public void setDefaultdUuid(String uuid) {
        // The uuid is accepted only if a row with that uuid is already in items. Otherwise the
        // previous selection stays. The lists must therefore be set before this call.
        if (uuid != null) {
            for (SelectDeviceItem item : this.items) {
                item.getUuid();
                if (item.getUuid() != null && item.getUuid().compareTo(uuid) == 0) {
                    this.displayedUuid = uuid;
                    this.displayedItemType = item.getType();
                    break;
                }
            }
        }
        refreshDeviceList();
    }

    public void setDefaultdDmrUuid(String uuid) {
        if (uuid != null) {
            for (SelectDeviceItem item : this.items) {
                item.getUuid();
                // Same as setDefaultdUuid, but only a Renderer row can match. This keeps a Device
                // row with the same uuid from winning.
                if (item.getUuid() != null && item.getUuid().compareTo(uuid) == 0 && item.getType() == SelectDeviceItem.ItemType.Renderer) {
                    this.displayedUuid = uuid;
                    this.displayedItemType = item.getType();
                    break;
                }
            }
        }
        refreshDeviceList();
    }

    public final void buildDeviceItems() {
        this.items.clear();
        this.itemCount = 0;
        boolean addCategory = hasMultipleSections();
        // Sections are added in a fixed order: mobile, registered, IR, renderers. When addCategory
        // is true, a header row comes before each non-empty section.
        if (this.mobileEnabled) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_MOBILE)));
            }
            this.items.add(SelectDeviceItem.createMobile(getResources().getString(R.string.IDMR_TEXT_THIS_DEVICE_MOBILE)));
            this.itemCount++;
        }
        if (this.registeredDevices != null && this.registeredDevices.size() > 0) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_IRCC)));
            }
            for (DeviceRecord rec : this.registeredDevices) {
                this.items.add(SelectDeviceItem.createDevice(rec));
            }
            this.itemCount += this.registeredDevices.size();
        }
        if (this.irDevices != null && this.irDevices.size() > 0) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_IR)));
            }
            for (DeviceRecord rec2 : this.irDevices) {
                this.items.add(SelectDeviceItem.createIrDevice(rec2));
            }
            this.itemCount += this.irDevices.size();
        }
        if (this.dmrEnabled) {
            List<SelectDeviceItem> dmrList = getDmrDeviceList();
            if (addCategory && dmrList != null && dmrList.size() > 0) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_DMR)));
            }
            if (dmrList != null) {
                for (SelectDeviceItem selectDeviceItem : dmrList) {
                    // A renderer with the same uuid and type as a row already listed is skipped.
                    // itemCount still adds the full dmrList size.
                    if (!isDuplicateItem(this.items, selectDeviceItem)) {
                        this.items.add(selectDeviceItem);
                    }
                }
                this.itemCount += dmrList.size();
            }
        }
    }

    public final void buildDeviceItemsWithDmr() {
        this.items.clear();
        this.itemCount = 0;
        boolean addCategory = hasMultipleSections();
        if (this.mobileEnabled) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_MOBILE)));
            }
            this.items.add(SelectDeviceItem.createMobile(getResources().getString(R.string.IDMR_TEXT_THIS_DEVICE_MOBILE)));
            this.itemCount++;
        }
        if (this.registeredDevices != null && this.registeredDevices.size() > 0) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_IRCC)));
            }
            for (DeviceRecord rec : this.registeredDevices) {
                this.items.add(SelectDeviceItem.createDevice(rec));
            }
            this.itemCount += this.registeredDevices.size();
        }
        if (this.irDevices != null && this.irDevices.size() > 0) {
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_IR)));
            }
            for (DeviceRecord rec2 : this.irDevices) {
                this.items.add(SelectDeviceItem.createIrDevice(rec2));
            }
            this.itemCount += this.irDevices.size();
        }
        if (this.dmrEnabled) {
            // Unlike buildDeviceItems, the DMR header is added whenever DMR is on and headers are
            // needed, even when no renderer is found.
            if (addCategory) {
                this.items.add(SelectDeviceItem.createCategory(getResources().getString(R.string.IDMR_TEXT_DEVICE_TYPE_DMR)));
            }
            LastDmrDeviceInfo lastDmrDeviceInfo = new LastDmrDeviceInfo(this.context);
            if (this.dmrInfoType != null) {
                // The last-used renderer, if it has a uuid, is listed first. The duplicate check
                // below then keeps the discovered copy of the same renderer from appearing twice.
                SelectDeviceItem lastDeviceItem = lastDmrDeviceInfo.getLastDevice(this.dmrInfoType);
                if (!(lastDeviceItem == null || lastDeviceItem.getUuid() == null)) {
                    this.items.add(lastDeviceItem);
                }
            }
            this.itemCount++;
            List<SelectDeviceItem> dmrList = getDmrDeviceList();
            if (dmrList != null) {
                for (SelectDeviceItem selectDeviceItem : dmrList) {
                    if (!isDuplicateItem(this.items, selectDeviceItem)) {
                        this.items.add(selectDeviceItem);
                    }
                }
                this.itemCount += dmrList.size();
            }
        }
    }

    public final boolean isDuplicateItem(List<SelectDeviceItem> items, SelectDeviceItem newItem) {
        for (SelectDeviceItem item : items) {
            // A row matches only when both uuid and type are equal. Example: a Device row and a
            // Renderer row with uuid U are not duplicates. Existing rows with a null uuid or null
            // type never match.
            if (item.getUuid() != null && item.getType() != null && item.getUuid().equals(newItem.getUuid()) && newItem.getType() == item.getType()) {
                return true;
            }
        }
        return false;
    }

    // Registered devices acting as renderers come first; renderers not matched to a record follow.
    public final List<SelectDeviceItem> collectDeviceItems() {
        List<SelectDeviceItem> result = new ArrayList();
        if (this.context == null) {
            return result;
        }
        List<RendererActions> rendererList = fetchRendererEntries(this.context);
        for (DeviceRecord record : ((TvSideView) this.context.getApplicationContext()).getDeviceRecordManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.IR, ClientType.ClientProtocol.UNKNOWN)) {
            // Demo records are skipped. The short-circuit means linkRendererToRecord, which writes
            // to the database, runs only for records that lack a MediaRenderer service.
            if (!record.isDemoDevice() && (DeviceRecordUtils.hasServiceType(record, SsdpServiceType.MediaRenderer) || linkRendererToRecord(record, rendererList))) {
                // After a successful link, this returns the renderer udn that linkRendererToRecord
                // just stored. The matching discovered entry is then removed, so it is not listed
                // a second time under its friendly name.
                String dmrUdn = DeviceRecordUtils.getServiceUrl(record, SsdpServiceType.MediaRenderer);
                Iterator<RendererActions> iterator = rendererList.iterator();
                while (iterator.hasNext()) {
                    DlnaDevice rentry = iterator.next();
                    if (rentry.getUdn().equals(dmrUdn)) {
                        rendererList.remove(rentry);
                        // Breaking right after remove ends the iteration before the iterator is
                        // used again.
                        break;
                    }
                }
                // Linked renderers use the record alias and the record uuid, with no icon.
                result.add(SelectDeviceItem.createRenderer(record.getClientAliasName(), record.getUuid(), null));
            }
        }
        // The discovered renderers that matched no record are listed with their own name, udn and
        // icon.
        for (DlnaDevice rentry2 : rendererList) {
            result.add(SelectDeviceItem.createRenderer(rentry2.getFriendlyName(), rentry2.getUdn(), rentry2.getIconUrl()));
        }
        return result;
    }

    public final boolean linkRendererToRecord(DeviceRecord record, List<RendererActions> rendererList) {
        // The first renderer whose name equals the record's server URL and that has server info is
        // linked. Its udn is stored as the record's MediaRenderer service URL, and the record is
        // queued for a database update.
        String serverUrl = DeviceRecordUtils.getServerUrl(record);
        for (RendererActions entry : rendererList) {
            if (!entry.getName().equals(serverUrl) || !entry.isServerInfoPresent()) {
                continue;
            }
            DeviceRecordUtils.putServiceUrl(record, SsdpServiceType.MediaRenderer, entry.getUdn());
            DeviceDbAccessor.getInstance().updateAsync(record);
            return true;
        }
        return false;
    }

    public final List<RendererActions> fetchRendererEntries(Context context) {
        // The context argument is not used; the controller comes from the application context.
        return getTvSideView().getDmcPlayerController().getDevices();
    }

    private TvSideView getTvSideView() {
        if (this.context == null) {
            return null;
        }
        return (TvSideView) this.context.getApplicationContext();
    }

    /**
     * Always uses the DMR variant. Only showSelectionDialog uses buildDeviceItems.
     */
    public final void refreshDeviceList() {
        buildDeviceItemsWithDmr();
        updateVisibility();
    }

    public final void updateVisibility() {
        // With no entries and DMR off, the view is hidden and not clickable. The listener is not
        // called in that case.
        if (this.itemCount <= 0 && !this.dmrEnabled) {
            setVisibility(View.GONE);
            setOnClickListener(null);
            return;
        }
        // The fallback uuid and type are written into the fields here. Later rebuilds then keep
        // this selection rather than recomputing it.
        this.displayedUuid = getDisplayedUuid();
        this.displayedItemType = getDisplayedItemType();
        if (this.listener != null) {
            this.listener.onItemsChanged(this.itemCount, this.displayedUuid);
        }
        setVisibility(View.VISIBLE);
        updateDisplayedText();
        Rect padding = new Rect();
        // A single entry with DMR off gives nothing to choose from, so the view shows a plain
        // label with no background or padding. In every other visible case the selector background
        // supplies the padding and a tap opens the dialog.
        if (this.itemCount == 1 && !this.dmrEnabled) {
            setOnClickListener(null);
            setClickable(false);
            AndroidCompatUtil.setViewBackground(this, null);
            padding.set(0, 0, 0, 0);
        } else if (this.itemCount > 1 || this.dmrEnabled) {
            Drawable background = this.context.getResources().getDrawable(R.drawable.wshr_selector_button_translucent_black);
            background.getPadding(padding);
            AndroidCompatUtil.setViewBackground(this, background);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectDeviceTextView.openSelectionDialog(SelectDeviceTextView.this);
                }
            });
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // Extra bottom padding of 12 scaled pixels. For example, a scaledDensity of 2.0 adds 24
        // px.
        int grayIconPadding = (int) (12.0f * metrics.scaledDensity);
        setPadding(padding.left, padding.top, padding.right, padding.bottom + grayIconPadding);
    }
}

/*
 * Feeds a device-selection ListView from a list of SelectDeviceItem rows, and each row's ItemType
 * picks both its layout and how it is bound. Category and Description rows only show their label.
 * Other rows get an icon, a label dimmed when the device looks unavailable, and a radio button
 * checked when the row's uuid and type match the selectedId and selectedType fields, which callers
 * change through the setters before notifying the adapter. Icons load asynchronously through
 * DeviceIconCache or the Picasso-backed ImageLoader, and the ImageView tag records which load a
 * recycled row is waiting for, so late results meant for an earlier row are dropped.
 */
package com.draratro.tvsideview.functions.detail.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui.DeviceIconCache;
import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem.ItemType;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrPlayerController;
import com.draratro.tvsideview.functions.remote.ir.IrRemoteManager;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.ViewAlphaUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter {

    /**
     * Must be greater than every ItemType ordinal, because getItemViewType returns the ordinal and
     * ListView requires view types in the range 0 to getViewTypeCount() - 1.
     */
    private static final int COUNT = 6;

    public final LayoutInflater inflater;
    public final DeviceConnectionManager connectionChecker;
    public final RemoteClientManager remoteClientManager;
    public final DmrPlayerController dmcPlayer;
    public final IrRemoteManager irRemoteManager;
    /**
     * Uuid and type of the row to show as checked; while either is null, bindItemRow leaves the
     * radio button and selected-icon views as they were.
     */
    public String selectedId;
    public SelectDeviceItem.ItemType selectedType;
    /**
     * Holds the caller's list reference as given, so that list must not change without a following
     * notifyDataSetChanged.
     */
    public List<SelectDeviceItem> items = null;

    public DeviceSelectAdapter(Context context, List<SelectDeviceItem> items, String savedId, SelectDeviceItem.ItemType savedItemType) {
        super();
        inflater = LayoutInflater.from(context);
        connectionChecker = getTvSideView(context).getConnectionHelper();
        remoteClientManager = getTvSideView(context).getRemoteClientManager();
        dmcPlayer = getTvSideView(context).getDmcPlayerController();
        irRemoteManager = getTvSideView(context).getIrRemoteManager();
        this.items = items;
        this.selectedId = savedId;
        this.selectedType = savedItemType;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // Maps the view type back to its ItemType; only Category headers are unclickable, so in
        // [Category, Device, Renderer] position 0 is disabled and positions 1 and 2 are enabled.
        ItemType type = SelectDeviceItem.ItemType.values()[getItemViewType(position)];
        return type != SelectDeviceItem.ItemType.Category;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectDeviceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView only passes back a convertView made for the same view type, so each branch can
        // reuse it with the layout it expects.
        ItemType type = SelectDeviceItem.ItemType.values()[getItemViewType(position)];
        View view;
        switch (type) {
        case Category:
            view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.select_device_list_category, parent, false);
            }
            bindCategory(view, position);
            break;

        case Description:
            view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.select_device_list_desc, parent, false);
            }
            bindDescription(view, position);
            break;

        default:
            view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.select_device_list_item, parent, false);
            }
            bindItemRow(view, type, position);
            break;
        }

        return view;
    }

    public final void bindCategory(View view, int position) {

        TextView label = (TextView) view.findViewById(R.id.text1);
        label.setText(getItem(position).getLabel());
    }

    public final void bindDescription(View view, int position) {

        TextView text = (TextView) view.findViewById(R.id.message);
        text.setText(getItem(position).getLabel());
    }

    public final void bindItemRow(View convertView, ItemType type, int position) {

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final TextView label = (TextView) convertView.findViewById(R.id.text1);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.device_check_button);

        SelectDeviceItem item = getItem(position);
        bindIcon(icon, type, item);
        bindLabel(label, type, item);

        if (selectedId == null || selectedType == null) {
            return;
        }

        // The selected-icon marker is shown on Renderer rows and hidden on every other bound row.
        View selectedIconView = convertView.findViewById(R.id.selected_icon);
        if (type == ItemType.Renderer) {
            selectedIconView.setVisibility(View.VISIBLE);
        } else {
            selectedIconView.setVisibility(View.INVISIBLE);
        }

        String itemId = item.getUuid();
        ItemType itemType = item.getType();
        // The row is checked only when both uuid and type match. With selectedId "B" and
        // selectedType Renderer, a Device row with uuid "B" stays unchecked.
        if (itemId == null || itemId.compareTo(selectedId) != 0 || itemType == null || itemType != selectedType) {
            radio.setChecked(false);
            return;
        }

        radio.setChecked(true);
    }

    public final void bindIcon(ImageView icon, ItemType type, SelectDeviceItem item) {
        switch (type) {
        // The item's uuid is passed to IrRemoteManager as a hardware group id to pick the drawable
        // resource.
        case IR_Device:
            String hardwareGroupId = item.getUuid();
            int id = irRemoteManager.getIconId(hardwareGroupId);
            icon.setImageResource(id);
            break;

        case Device:
            // The placeholder and a cleared tag mean a recycled view stops accepting results from
            // loads started for its previous row before the new load claims it.
            icon.setImageResource(R.drawable.uiparts_no_device_icon4);
            icon.setContentDescription(icon.getContext().getString(R.string.IDMR_TEXT_MEDIA_SERVER));
            icon.setTag(null);

            DeviceRecord deviceRecord = null;
            try {
                deviceRecord = remoteClientManager.getRecord(item.getUuid());
                loadDeviceIcon(icon, deviceRecord, type);
            } catch (IllegalArgumentException e) {
                break;
            }
            break;

        case Mobile:
            icon.setImageResource(item.getIconResId());
            break;

        case Renderer:
            icon.setImageResource(R.drawable.uiparts_no_device_icon3);
            icon.setTag(null);
            String uuid = item.getUuid();
            // Registered renderers use the stored record's icon; others fall back to loading the
            // item's detail as an image URL.
            if (remoteClientManager.isRegistered(uuid)) {

                DeviceRecord record = null;
                try {
                    record = remoteClientManager.getRecord(uuid);
                    loadDeviceIcon(icon, record, type);
                } catch (IllegalArgumentException e) {
                    break;
                }
                break;
            }

            String url = item.getDetail();
            if (url == null) {
                break;
            }

            // Using the URL as the tag lets BitmapTarget check on delivery that this view still
            // shows the same renderer.
            icon.setTag(url);
            ImageLoader loader = getImageLoader(icon.getContext());
            ImageLoader.BitmapCallback callback = new BitmapTarget(icon, url);
            loader.loadWithCallback(url, icon, callback);
            break;

        default:
            break;
        }
    }

    public final void bindLabel(TextView label, SelectDeviceItem.ItemType type, SelectDeviceItem item) {

        // Only Device and Renderer rows are dimmed or undimmed; other types leave the label's
        // alpha as it is.
        if (type == ItemType.Device || type == ItemType.Renderer) {

            String udn = item.getUuid();
            if (isDeviceAvailable(udn, type)) {
                ViewAlphaUtil.undimView(label);
            } else {
                ViewAlphaUtil.dimView(label);
            }
        }
        label.setText(item.getLabel());
    }

    /**
     * Reads the shared managers from the application object, which must be a TvSideView; a null
     * context gives null.
     */
    public final TvSideView getTvSideView(Context context) {
        if (context == null) {
            return null;
        }
        return (TvSideView) context.getApplicationContext();
    }

    public final ImageLoader getImageLoader(Context context) {
        return PicassoCacheHolder.getInstance(context);
    }

    public void setSelectedId(String id) {
        selectedId = id;
    }

    public void setSelectedType(SelectDeviceItem.ItemType savedItemType) {
        selectedType = savedItemType;
    }

    /**
     * Returns false when there is no DMC player, and true when the record lookup throws
     * IllegalArgumentException. Otherwise a Device is available when its uuid is registered with
     * the connection manager, and a Renderer is available when the player has its MediaRenderer
     * service URL or its uuid is registered.
     */
    public final boolean isDeviceAvailable(String udn, ItemType type) {
        if (dmcPlayer == null) {
            return false;
        }
        DeviceRecord record;
        try {
            record = remoteClientManager.getRecord(udn);
        } catch (IllegalArgumentException e) {
            return true;
        }

        if (type != ItemType.Renderer) {
            return connectionChecker.isRegisteredUuid(udn);
        }

        String url = DeviceRecordUtils.getServiceUrl(record, SsdpServiceType.MediaRenderer);
        return isDmcReachable(url) || connectionChecker.isRegisteredUuid(udn);
    }

    /**
     * A null URL, meaning the record has no MediaRenderer service, counts as unreachable.
     */
    public final boolean isDmcReachable(String url) {
        if (url != null) {
            return dmcPlayer.hasDevice(url);
        }
        return false;
    }

    public final void updateIconVisibility(ImageView view, String uuid, ItemType type) {
        if (isDeviceAvailable(uuid, type)) {
            ViewAlphaUtil.undimView(view);
        } else {
            ViewAlphaUtil.dimView(view);
        }
    }

    /**
     * The callback doubles as the view tag, so DrawableTarget can tell whether the view was
     * rebound before its drawable arrived. A drawable returned at once is applied and dimmed
     * immediately; otherwise the current image stays until the callback delivers one.
     */
    public final void loadDeviceIcon(ImageView icon, DeviceRecord record, ItemType type) {
        BitmapUtils.DrawableCallback callback = new DrawableTarget(this, icon, record, type);
        icon.setTag(callback);
        Drawable drawable = DeviceIconCache.getDeviceIcon(icon.getContext(), record, callback);
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            updateIconVisibility(icon, record.getUuid(), type);
        }
    }

    /**
     * Delivers an asynchronously loaded device icon, holding the view and adapter weakly so a
     * pending load does not keep them from being garbage collected.
     */
    public static class DrawableTarget implements BitmapUtils.DrawableCallback {

        public WeakReference<ImageView> imageRef;
        public WeakReference<DeviceSelectAdapter> adapterRef;
        public DeviceRecord record;
        public SelectDeviceItem.ItemType type;

        public DrawableTarget(DeviceSelectAdapter adapter, ImageView icon, DeviceRecord r, SelectDeviceItem.ItemType itemType) {
            imageRef = new WeakReference<ImageView>(icon);
            adapterRef = new WeakReference<DeviceSelectAdapter>(adapter);
            record = r;
            type = itemType;
        }

        @Override
        public void onDrawableLoaded(Drawable drawable) {

            ImageView view = imageRef.get();
            DeviceSelectAdapter adapter = adapterRef.get();
            if (view == null || adapter == null) {
                return;
            }
            // The tag is replaced whenever the row is rebound, so an identity mismatch means this
            // drawable belongs to an earlier row.
            if (view.getTag() != this) {
                return;
            }

            view.setImageDrawable(drawable);
            adapter.updateIconVisibility(view, record.getUuid(), type);
        }
    }

    /**
     * Delivers a renderer image loaded from a URL and matches it to the view by comparing the
     * view's tag with the URL the load was started for.
     */
    public static class BitmapTarget implements ImageLoader.BitmapCallback {

        public String expectedTag = null;
        public WeakReference<ImageView> imageRef = null;

        public BitmapTarget(ImageView view, String url) {
            imageRef = new WeakReference<ImageView>(view);
            expectedTag = url;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {

            // check if view is still alive
            ImageView view = imageRef.get();
            if (view == null) {
                return;
            }

            // check if view is still related to the task
            if (expectedTag.equals(view.getTag())) {
                // A null bitmap leaves the placeholder in place, and the tag is cleared either way
                // so the load counts as finished.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                view.setTag(null);
            }
        }
    }
}

/*
 * A plain data holder for one row of the device selection list: a label, an identifier, an icon
 * URL or drawable id, and an ItemType saying what kind of row it is. Each static factory fills
 * only the fields its row type uses. Category and Description rows carry just a label, so their
 * null uuid makes the uuid-based lookups in SelectDeviceTextView pass over them.
 */
package com.draratro.tvsideview.functions.detail.ui;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class SelectDeviceItem {
    public String label;
    /**
     * Record uuid, renderer UDN, or the fixed "Mobile" id, depending on the factory that made the
     * row.
     */
    public String uuid;
    /**
     * Icon URL for device and renderer rows; null for all other rows.
     */
    public String detail;
    /**
     * Drawable resource used only by the Mobile row; 0 for every other row.
     */
    public int iconResId;
    public ItemType type;

    public enum ItemType {
        Category,
        Device,
        IR_Device,
        Renderer,
        Mobile,
        Description;
        
        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ItemType[] allTypes() {
            return new ItemType[]{Category, Device, IR_Device, Renderer, Mobile, Description};
        }
    }

    /**
     * Device and IR rows differ only in their type. Both take the alias, uuid and icon URL from
     * the record.
     */
    public static SelectDeviceItem createDevice(DeviceRecord record) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(record.getClientAliasName());
        item.setUuid(record.getUuid());
        item.setDetail(record.getIconInfo().getUrl());
        item.setType(ItemType.Device);
        return item;
    }

    public static SelectDeviceItem createIrDevice(DeviceRecord record) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(record.getClientAliasName());
        item.setUuid(record.getUuid());
        item.setDetail(record.getIconInfo().getUrl());
        item.setType(ItemType.IR_Device);
        return item;
    }

    /**
     * The udn becomes the row uuid. This lets isDuplicateItem compare renderers found by discovery
     * with renderers restored from the last-used record.
     */
    public static SelectDeviceItem createRenderer(String friendlyName, String udn, String iconUrl) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(friendlyName);
        item.setUuid(udn);
        item.setDetail(iconUrl);
        item.setType(ItemType.Renderer);
        return item;
    }

    public static SelectDeviceItem createMobile(String mobileDeviceName) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(mobileDeviceName);
        // Every Mobile row gets this same fixed id, so the selection lookups handle it like any
        // other uuid.
        item.setUuid("Mobile");
        item.setIconResId(R.drawable.wshr_image_thumb_pc);
        item.setType(ItemType.Mobile);
        return item;
    }

    public static SelectDeviceItem createCategory(String categoryName) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(categoryName);
        item.setType(ItemType.Category);
        return item;
    }

    public static SelectDeviceItem createDescription(String description) {
        SelectDeviceItem item = new SelectDeviceItem();
        item.setLabel(description);
        item.setType(ItemType.Description);
        return item;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public ItemType getType() {
        return this.type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

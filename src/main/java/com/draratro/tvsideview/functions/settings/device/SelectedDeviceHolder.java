/*
 * Holds one process-wide selected DeviceRecord in a static field; each call to setSelected
 * replaces the previous value, and the field stays null until it is first set.
 */
package com.draratro.tvsideview.functions.settings.device;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class SelectedDeviceHolder {
    public static DeviceRecord selected = null;

    public static void setSelected(DeviceRecord device) {
        selected = device;
    }

    public static DeviceRecord getSelected() {
        return selected;
    }
}

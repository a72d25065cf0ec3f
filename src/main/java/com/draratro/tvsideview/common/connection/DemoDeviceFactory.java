/*
 * Builds placeholder connection info and a device record for a demo device, and retags existing
 * records as demo; both builders use the same fixed uuid string, so the info and the record
 * describe one demo identity.
 */
package com.draratro.tvsideview.common.connection;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

import app.devicerecord2.DemoDeviceRecordBuilder;

/**
 * DEMO機制御のためのクラスです。
 */
public class DemoDeviceFactory {
    public static final String TAG = "e";

    /**
     * Every field except the type and uuid is blank, so getPrimaryServicePath and
     * getSecondaryServicePath return empty for this info because baseUrl is empty.
     */
    public static DeviceConnectionInfo createDemoDeviceInfo(DeviceType deviceType) {
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.baseUrl = "";
        info.serialNumber = "";
        info.setPrimaryServicePath("");
        info.modelName = "";
        info.setSecondaryServicePath("");
        info.deviceTypeValue = deviceType.getValue();
        info.uuid = "uuid:com.draratro.tvsideview.unr.demo";
        info.manufacturer = "";
        return info;
    }

    public static DeviceRecord createDemoDeviceRecord(int priority) {
        String model = "Demo Player";
        DemoDeviceRecordBuilder builder =
                new DemoDeviceRecordBuilder("uuid:com.draratro.tvsideview.unr.demo")
                        .setPriority(priority)
                        .setModel(model)
                        .setEnabled(false);
        return builder.build();
    }

    /**
     * The type is written only when it differs, so a record that is already DEMO is left
     * untouched.
     */
    public static void markAsDemo(DeviceRecord device) {
        final DeviceType NEW_TYPE = DeviceType.DEMO;
        if (NEW_TYPE != device.getDeviceType()) {
            device.setDeviceType(NEW_TYPE);
        }
    }
}

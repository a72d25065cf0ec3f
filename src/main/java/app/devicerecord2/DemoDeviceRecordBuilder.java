/*
 * Builds a demo device record. The constructor presets the remote flag, a dedicated client type
 * and the DEMO device type. Three setters fill the model, the enabled state and the priority, each
 * passing its index to addRequired.
 */
package app.devicerecord2;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

public class DemoDeviceRecordBuilder extends DeviceRecordBuilder {

    public static final int TYPE_CODE = 3;

    public DemoDeviceRecordBuilder(String udn) {
        super(udn);
        dtvRemote = true;
        clientType = ClientType.DEDICATED_UNR;
        deviceType = DeviceType.DEMO;
    }

    public DemoDeviceRecordBuilder setModel(String model) {
        manufacturer = model;
        return addRequired(1);
    }

    public DemoDeviceRecordBuilder setEnabled(boolean enabled) {
        visible = enabled;
        return addRequired(3);
    }

    /**
     * The priority number is kept in the connectionId field.
     */
    public DemoDeviceRecordBuilder setPriority(int num) {
        connectionId = num;
        return addRequired(0);
    }

    @Override
    public int getRequiredCount() {
        return 3;
    }

    @Override
    public DemoDeviceRecordBuilder addRequired(int flag) {
        return (DemoDeviceRecordBuilder) super.addRequired(flag);
    }
}

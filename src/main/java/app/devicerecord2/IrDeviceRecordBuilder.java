/*
 * Builds an IR device record keyed by a logical ID. The constructor presets the IR client and
 * device types. Two setters supply the rest and pass indices 0 and 1 to addRequired, matching a
 * getRequiredCount of two.
 */
package app.devicerecord2;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

public class IrDeviceRecordBuilder extends DeviceRecordBuilder {

    public static final int TYPE_CODE = 2;

    public IrDeviceRecordBuilder(String logicalId) {
        super(logicalId);
        clientType = ClientType.DEDICATED_IR;
        deviceType = DeviceType.IR;
    }

    /**
     * One ID fills both the model name and the friendly name.
     */
    public IrDeviceRecordBuilder setUniqueId(String uniqueId) {
        modelName = uniqueId;
        friendlyName = uniqueId;
        return addRequired(0);
    }

    public IrDeviceRecordBuilder setCategory(String category) {
        sourceName = category;
        return addRequired(1);
    }

    @Override
    public int getRequiredCount() {
        return 2;
    }

    @Override
    public IrDeviceRecordBuilder addRequired(int flag) {
        return (IrDeviceRecordBuilder) super.addRequired(flag);
    }
}

/*
 * Chooses the multiplier applied to drag offsets for the connected device. A CORETV major type
 * with the DEDICATED_SCALAR client type gets 1.2, any other CORETV device gets 0.8, and everything
 * else gets 1.0, including a null record.
 */
package app.remote2;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.DeviceTypes;

public class RemoteScaleFactors {
    public static final float SCALE_NORMAL = 1.0f;
    public static final float SCALE_SMALL = 0.8f;
    public static final float SCALE_LARGE = 1.2f;
    public static final float SCALE_DEFAULT = 1.0f;

    public static float scaleFor(DeviceRecord dr) {
        if (dr == null) return SCALE_DEFAULT;
        DeviceType deviceType = dr.getDeviceType();
        // For example, a CORETV record with any other client type gets 0.8, so a 10-pixel drag is
        // sent as 8.
        if (MajorDeviceType.CORETV.equals(deviceType.getMajorType())) {
            if (ClientType.DEDICATED_SCALAR.equals(dr.getClientType())) {
                return SCALE_LARGE;
            } else {
                return SCALE_SMALL;
            }
        } else if (DeviceTypes.isNetworkPlayerType(deviceType)) {
            return SCALE_NORMAL;
        } else {
            return SCALE_NORMAL;
        }
    }
}

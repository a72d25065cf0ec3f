/*
 * Picks which of a device's connection infos a request should use, based on its ServerAttribute.
 * Each of the three loopback attributes selects the DlnaProxy telepathy connection; any other
 * attribute selects the device's plain connection info. resolveHost and getHeaders each repeat
 * that choice and return its baseUrl or extras, or null when the chosen info is null.
 */
package app.soap;

import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.TelepathyType;

import java.util.Map;

public class ConnectionResolver {
    public static String resolveHost(DeviceRecord device, ServerAttribute attr) {
        var info = selectConnection(device, attr);
        return info == null ? null : info.baseUrl;
    }

    public static DeviceConnectionInfo selectConnection(DeviceRecord device, ServerAttribute attr) {
        return isLoopbackAttribute(attr) ? device.getTelepathyConnectionInfo(TelepathyType.DlnaProxy) : device.getConnectionInfo();
    }

    public static Map<String, String> getHeaders(DeviceRecord device, ServerAttribute attr) {
        var info = selectConnection(device, attr);
        return info == null ? null : info.extras;
    }

    public static boolean isLoopbackAttribute(ServerAttribute attr) {
        return switch (attr) {
            case LOOPBACK_DLNAPROXY, LOOPBACK_WEBAPIPROXY, LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY -> true;
            default -> false;
        };
    }
}

package app.shared.core.device.connect;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.shared.core.common.log.AppLogger;
import app.shared.core.feature.nearby.CommandResultListener;

/**
 * Sends a command to a registered device for a function: over the home network, through the
 * device's IRCC client. A function the device does not serve, or a device without an IRCC
 * client, fails the listener.
 */
public class DeviceCommandSender {

    public static final String TAG = DeviceCommandSender.class.getSimpleName();

    private DeviceCommandSender() {
    }

    public static void sendCommand(Context context, DeviceRecord device, ConnectUtil.FunctionType function, CommandResultListener listener) {
        if (ConnectUtil.getConnectType(context, device, function) == ConnectUtil.ConnectType.NOT_SUPPORTED) {
            AppLogger.logDebug(TAG, function + " not supported by " + device.getClientAliasName());
            listener.onFailure();
            return;
        }
        try {
            listener.onClient(((TvSideView) context.getApplicationContext()).getRemoteClientManager().getIrccClient(device.getUuid()));
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            AppLogger.logDebug(TAG, "no IRCC client: " + e.getMessage());
            listener.onFailure();
        }
    }
}

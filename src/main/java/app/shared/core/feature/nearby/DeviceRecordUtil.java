package app.shared.core.feature.nearby;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.LastControlDeviceStore;

import app.device.StatusMessage;
import app.listeners.ProgressListener;
import app.shared.core.common.log.AppLogger;

/**
 * The devices the nearby notifications are about, and their power state. The remote notification
 * serves the last device the user controlled; the most-viewed notification the last device the
 * guide was used with.
 */
public class DeviceRecordUtil {

    public static final String TAG = DeviceRecordUtil.class.getSimpleName();

    /**
     * The answer to {@link #requestPowerStatus}: the display is on, or off (standby), or the
     * device did not answer.
     */
    public interface PowerStatusListener {
        void onPowerStatus(boolean isPowerOn);

        void onFailure();
    }

    private DeviceRecordUtil() {
    }

    /**
     * The last controlled device, or null when there is none or it is no longer registered.
     */
    public static DeviceRecord getLastDevice(Context context) {
        return getRegisteredRecord(context, new LastControlDeviceStore(context).getLastControlDevice());
    }

    public static DeviceRecord getRemoteDevice(Context context) {
        return getLastDevice(context);
    }

    /**
     * The last device the guide was used with, or null.
     */
    public static DeviceRecord getEpgDevice(Context context) {
        return getRegisteredRecord(context, new LastControlDeviceStore(context).getLastControlDeviceForType(LastControlDeviceStore.TYPE_EPG));
    }

    public static DeviceRecord getDevice(Context context) {
        return getEpgDevice(context);
    }

    private static DeviceRecord getRegisteredRecord(Context context, String uuid) {
        RemoteClientManager manager = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        if (uuid == null || !manager.isRegistered(uuid)) {
            return null;
        }
        return manager.getRecord(uuid);
    }

    /**
     * Asks the device for its power state through its web API client; the answer reaches listener
     * on the main thread. A device without a web API client, or one that does not answer, reports
     * a failure.
     */
    public static void requestPowerStatus(Context context, DeviceRecord device, final PowerStatusListener listener) {
        AppLogger.logDebug(TAG, "in requestPowerStatus");

        if (listener == null) {
            return;
        }

        ScalarClient client;
        try {
            client = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getScalarClient(device.getUuid());
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            AppLogger.logDebug(TAG, "no web api client: " + e.getMessage());
            listener.onFailure();
            return;
        }

        client.getSystemService().submitWolRequest(new ProgressListener() {
            @Override
            public void onProgress(StatusMessage statusMessage) {
                listener.onPowerStatus(ScalarClient.STATE_ACTIVE.equals(statusMessage.status));
            }

            @Override
            public void handleStatus(int code, String message) {
                AppLogger.logDebug(TAG, "no power status: " + code + " " + message);
                listener.onFailure();
            }
        });
    }
}

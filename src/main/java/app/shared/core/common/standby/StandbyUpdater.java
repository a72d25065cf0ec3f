package app.shared.core.common.standby;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.shared.core.common.log.AppLogger;

/**
 * Keeps the devices of the nearby notifications at hand on the network the phone has joined: while
 * there is such a device, the app's device detection runs (it is started if it was stopped), so
 * that the devices are found and connected before a notification needs them.
 */
public class StandbyUpdater {

    public static final String TAG = StandbyUpdater.class.getSimpleName();

    private StandbyUpdater() {
    }

    public static void update(Context context, DeviceRecord epgDevice, DeviceRecord remoteDevice) {
        if (epgDevice == null && remoteDevice == null) {
            AppLogger.logDebug(TAG, "no nearby device");
            return;
        }
        ((TvSideView) context.getApplicationContext()).getConnectionHelper().setEnabled(true);
    }
}

/*
 * Handles device-discovered broadcasts that carry bare device info. For an enabled device it asks
 * DeviceIconCache to refresh the icon, which fetches only when the stored record is a NASNE
 * device.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.connection.BareDeviceInfo;

public class DeviceDiscoveryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED".equals(intent.getAction()) && intent.getExtras().containsKey("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO")) {
            BareDeviceInfo deviceInfo = (BareDeviceInfo) intent.getExtras().get("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO");
            if (deviceInfo.enabled) {
                DeviceIconCache.refreshNasneIcon(context, deviceInfo.deviceId);
            }
        }
    }
}

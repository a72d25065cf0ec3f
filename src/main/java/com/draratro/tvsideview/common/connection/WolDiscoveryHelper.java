/*
 * Sends wake-on-LAN to registered devices. wakeAndDiscover checks that the device has a uuid and a
 * MAC address, asks WifiInterfaceManager for the available interfaces and runs a
 * DiscoveryWithWolTask over all of them on a new thread. The other two methods choose which
 * devices to pass to it, by device type and by last-connected network.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;

import java.util.ArrayList;
import java.util.Set;

public class WolDiscoveryHelper {
    public static final String TAG = "d";

    public static String getTag() {
        return TAG;
    }

    /**
     * 指定された機器にWOLマジックパケットを送信します。
     *
     * @param device 指定機器を表す{@link DeviceRecord}
     */
    public static void wakeAndDiscover(final Context context, DeviceRecord device) {
        // Every early exit here and below is silent: null inputs, an empty uuid or MAC, or a
        // missing or not-ready WifiInterfaceManager mean nothing is sent and the caller is not
        // told.
        if (context == null || device == null) {
            return;
        }

        final String targetId = device.getUuid();
        final String macAddress = device.getMacAddress();

        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(macAddress)) {
            return;
        }

        TvSideViewApplication app = (TvSideViewApplication)context.getApplicationContext();
        WifiInterfaceManager wim = app.getWifiInterfaceManager();
        if (wim != null && wim.isReady()) {
            wim.listInterfaces(new WifiInterfaceManager.InterfaceListCallback() {
                @Override
                public void onNoInterfaces() {
                    WolDiscoveryHelper.getTag();
                }

                @Override
                public void onInterfaces(Set<String> interfaces) {
                    // Each call starts one new thread, and the task receives the whole interface
                    // set; onNoInterfaces sends nothing.
                    new Thread(new DiscoveryWithWolTask(context, targetId, macAddress, interfaces)).start();
                }
            });
        }
    }

    /**
     * 指定されたメジャーデバイス種別に属する機器を対象に、ネットワーク情報に応じて選別した上でWOLマジックパケットを送信します。
     *
     * @param context コンテキスト
     * @param mdt メジャーデバイス種別
     * @param ssid Wifi SSID
     * @param bssid Wifi BSSID
     *
     */
    public static void wakeMatchingDevices(Context context, MajorDeviceType mdt, String ssid, String bssid) {
        ArrayList<DeviceRecord> devices =
                ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager().getRecordsByMajorType(mdt);
        // Devices that fail the device-type check are skipped before any network matching.
        for (DeviceRecord device : devices) {
            if (!DeviceType.isBravia2015orLater(device.getDeviceType())) {
                continue;
            }

            if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(bssid)) {
                // ssid、bssidともに空の場合は無条件で対象とする
                wakeAndDiscover(context, device);
            } else {
                // bssidが同一なネットワークに登録されている場合は対象とする
                if (!TextUtils.isEmpty(bssid) && bssid.equals(device.getLastConnectedWifiBssId())) {
                    wakeAndDiscover(context, device);
                    // Skipping the SSID check here means a device that matches both BSSID and SSID
                    // is woken only once.
                    continue;
                }

                // ssidが同一なネットワークに登録されている場合は対象とする
                if (!TextUtils.isEmpty(ssid) && ssid.equals(device.getLastConnectedWifiSsId())) {
                    // For example, with ssid "net-A" and a bssid the device never used, a device
                    // last connected to SSID "net-A" is still woken here.
                    wakeAndDiscover(context, device);
                }
            }
        }
    }

    /**
     * 登録済みのCoreTVを対象に、WOLマジックパケットを送信します。
     *
     * @param context コンテキスト
     */
    public static void wakeCoreTvDevices(Context context) {
        // A null SSID and BSSID take the unconditional branch, so every registered CORETV device
        // that passes the type check is woken.
        wakeMatchingDevices(context, MajorDeviceType.CORETV, null, null);
    }
}

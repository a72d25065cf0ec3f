/*
 * Builds random identifiers from UUID.randomUUID, either as a prefixed full UUID or as a short
 * six-byte hex id, and also builds an id from the Wi-Fi MAC address. No state is kept between
 * calls.
 */
package com.draratro.tvsideview.common.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class DeviceIdGenerator {
    public static final String TAG = "f";

    public static final String APP_ID_PREFIX = "TVSideView:";

    /**
     * The buffer is big-endian. Byte 6 holds the UUID version nibble, so its high four bits are
     * the same on every call.
     */
    public static byte[] randomBytes() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        byte[] bytes = bb.array();
        // Keep six of the sixteen UUID bytes
        return new byte[] {bytes[0], bytes[3], bytes[6], bytes[9], bytes[12], bytes[15],};
    }

    public static String randomShortId() {
        byte[] appIdBytes = randomBytes();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < appIdBytes.length; i++) {
            if (i > 0) {
                stringBuffer.append('-');
            }
            // Formatter treats a negative byte as unsigned, so every id is 17 characters: six hex
            // pairs joined by five hyphens.
            stringBuffer.append(String.format("%02x", appIdBytes[i]));
        }
        String appId = stringBuffer.toString();
        return appId;
    }

    public static String newAppId() {
        return prefixedUuid(APP_ID_PREFIX);
    }

    public static String prefixedUuid(String prefix) {
        return prefix + UUID.randomUUID().toString();
    }

    /**
     * Gives null when there is no connection info or the address is empty; otherwise the colons
     * become hyphens after the prefix.
     */
    public static String getWifiMacId(WifiManager manager, String prefix) {
        String macId = null;

        WifiInfo wifiInfo = manager.getConnectionInfo();

        if (wifiInfo == null) {
            return macId;
        }

        String macAddr = wifiInfo.getMacAddress();

        if (TextUtils.isEmpty(macAddr)) {
            return macId;
        }

        return prefix + macAddr.replace(':', '-');
    }
}

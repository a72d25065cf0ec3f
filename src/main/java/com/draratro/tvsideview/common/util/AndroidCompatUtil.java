package com.draratro.tvsideview.common.util;

/**
 * The name under which most screens reach {@link DeviceCapabilities}: the platform-level checks
 * and compatibility helpers are inherited from there.
 */
public class AndroidCompatUtil extends DeviceCapabilities {

    public static boolean isApi33OrHigher() {
        return isApi33OrLater();
    }
}

package com.draratro.csx.quiver.core.common.util;

import android.os.Build;

/**
 * The system facts the user agent reports: the OS and the device model.
 */
public final class SystemInfo {

    private static final String OS_NAME = "Android";

    private SystemInfo() {
    }

    public static String getOsName() {
        return OS_NAME;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModelName() {
        return Build.MODEL;
    }
}

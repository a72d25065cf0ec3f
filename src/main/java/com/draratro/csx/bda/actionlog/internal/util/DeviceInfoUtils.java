/*
 * Reports coarse device facts from the Android framework: a form-factor label, the display size in
 * pixels, and whether the smallest screen width reaches tablet size.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DeviceInfoUtils {

    public static String getHardType(Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        final boolean hasTouchScreen = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        // Touch devices split into Tablet or Phone by isTablet; without touch, only television UI
        // mode yields TV, and any other mode returns null, which callers must handle.
        if (hasTouchScreen) {
            return DeviceInfoUtils.isTablet(context) ? "Tablet" : "Phone";
        } else {
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return "TV";
            } else {
                return null;
            }
        }
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, e.g. 1080 wide and 1920 high gives "1080x1920".
        return (metrics.widthPixels + "x" + metrics.heightPixels);
    }

    public static boolean isTablet(Context context) {
        // A 600dp smallest width is the cut-off: 411 gives false, 600 or 800 gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

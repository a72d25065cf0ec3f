/*
 * Reports whether the device runs Android 5.0 (API 21) or later.
 */
package app.sideview.common.core.util;

import android.os.Build;

public class NetworkStateChecker {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

/*
 * Reports whether the device or current screen counts as phone-sized, read from a boolean
 * resource, and whether the display is upright.
 */
package com.draratro.util;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.draratro.tvsideview.common.CommonStringIds;

public class ScreenUtil {

    /**
     * 電話端末かどうか
     *
     * @return true: 電話端末
     */
    public static boolean isPhoneDevice(Context context) {
        // Reads through the application context, so the result follows the app's configuration
        // rather than any override on the given context.
        return context.getApplicationContext().getResources().getBoolean(CommonStringIds.BooleanIds.IS_PHONE);
    }

    /**
     * スマホかタブレットか
     *
     * @return true: スマホサイズ
     */
    public static boolean isPhoneScreen(Context context) {
        return context.getResources().getBoolean(CommonStringIds.BooleanIds.IS_PHONE);
    }

    /**
     * スマホサイズの縦向きかどうか
     *
     * @return true: スマホ縦向き
     */
    public static boolean isPhoneScreenPortrait(Context context) {
        return isPhoneScreen(context) && isPortraitOriented(context);
    }

    public static boolean isPortraitOriented(Context context) {
        Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotations 0 and 180 count as portrait. That holds on devices whose natural orientation
        // is portrait; on others, rotation 0 is landscape.
        return (disp.getRotation() == Surface.ROTATION_0 || disp.getRotation() == Surface.ROTATION_180);
    }
}

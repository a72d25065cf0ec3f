/*
 * Static helpers that answer questions about the running device and platform: SDK level checks,
 * decoder lookup, display size, window insets, process identity and accessibility state. It also
 * holds thin wrappers over view setters and PendingIntent flags. Each method stands alone and
 * keeps no state beyond the two constants, so they may be called in any order. The ones that take
 * a Context, WindowManager or view read live system services or objects at call time.
 */
package com.draratro.tvsideview.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.appcompat.app.AppCompatActivity;

import app.signaturecheck.SignatureGuard;

import java.util.List;

public class DeviceCapabilities {

    public static final String TAG = "w";
    public static final String PACKAGE_NAME = "com.draratro.tvsideview.phone";

    public static int withMutableFlag(int flags) {
        // Below API 31 the flags pass through unchanged. From 31 on, FLAG_IMMUTABLE is ORed in, so 0
        // becomes FLAG_IMMUTABLE.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ? flags : PendingIntent.FLAG_IMMUTABLE | flags;
    }

    /**
     * Scans the regular codec list (MediaCodecList.REGULAR_CODECS is 0) and skips encoders. It
     * returns true at the first decoder whose supported types contain mimeType by exact,
     * case-sensitive string match, and false when none does.
     */
    public static boolean hasDecoderForType(String mimeType) {
        MediaCodecList mcl = new MediaCodecList(0);
        for (MediaCodecInfo ci : mcl.getCodecInfos()) {
            ci.getName();
            if (!ci.isEncoder()) {
                for (String s : ci.getSupportedTypes()) {
                    if (s.equals(mimeType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the default display's size into a fresh Point and returns its y; getDisplayWidth does
     * the same and returns x.
     */
    public static int getDisplayHeight(WindowManager wm) {
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int getDisplayWidth(WindowManager wm) {
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Returns null for null insets. From API 30 it asks for system bars plus display cutout while
     * ignoring visibility, so the values stay nonzero even when the bars are hidden. Older levels
     * fall back to the stable insets.
     */
    public static Rect getSystemInsetsRect(WindowInsets windowInsets) {
        if (windowInsets == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            return new Rect(insets.left, insets.top, insets.right, insets.bottom);
        }
        return new Rect(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
    }

    @ChecksSdkIntAtLeast(api = 36)
    public static boolean isApi36OrLater() {
        return Build.VERSION.SDK_INT >= 36;
    }

    @ChecksSdkIntAtLeast(api = 33)
    public static boolean isApi33OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * isInMultiWindowMode exists from API 24 and the NewApi lint warning is suppressed here, so
     * any API-level check is left to callers.
     */
    @SuppressLint({"NewApi"})
    public static boolean isInMultiWindow(AppCompatActivity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isTvFeatureAvailable(Context context) {
        return SignatureGuard.isEnabled(context);
    }

    /**
     * Build.VERSION_CODES.P is 28, so the strict greater-than test equals SDK_INT >= 29, matching
     * the annotation.
     */
    @ChecksSdkIntAtLeast(api = 29)
    public static boolean isApi29OrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * Finds this process's entry by pid among the running app processes and compares its name with
     * the package name. A null list or no matching pid gives false. "activity" is the value of
     * Context.ACTIVITY_SERVICE.
     */
    public static boolean isMainAppProcess(Context context) {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    // The main process bears the installed package's name.
                    return context.getPackageName().equals(info.processName);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Delegates to isTvFeatureAvailable, so both methods return the same SignatureGuard result.
     */
    public static boolean isTvFeatureEnabled(Context context) {
        return isTvFeatureAvailable(context);
    }

    /**
     * Returns true only when accessibility is on and touch exploration is on too; a null context
     * gives false before any service lookup.
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService("accessibility");
        boolean isAccessibilityEnabled = manager.isEnabled();
        boolean isExploreByTouchEnabled = manager.isTouchExplorationEnabled();
        String.format("isAccessibilityEnabled[%s] , isExploreByTouchEnabled[%s]", Boolean.valueOf(isAccessibilityEnabled), Boolean.valueOf(isExploreByTouchEnabled));
        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }

    public static void setImageAlpha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}

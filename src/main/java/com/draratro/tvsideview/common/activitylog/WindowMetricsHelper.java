package com.draratro.tvsideview.common.activitylog;

import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

public final class WindowMetricsHelper {
    public static final String tag = "L";

    // 使用可能領域の割合(%)によるActionLogUtil.SplitModeTypeの判断基準
    public static final int splitSmallLimit = 40;
    /**
     * splitSmallLimit is exclusive and splitHalfLimit is inclusive, so 40 through 50 inclusive
     * count as HALF.
     */
    public static final int splitHalfLimit = 50;

    /**
     * Get the whole window size.<br>
     * Before API 31 the real size of the default display is used.<br>
     * Please see also {@link #getAvailableSize(WindowManager)}
     * @param windowManager WindowManager
     * @return window size
     */
    public static Point getWindowSize(WindowManager windowManager) {
        Point size = new Point(0, 0);

        // From API 31 the bounds of the current window are used. Earlier versions use the real
        // size of the whole default display, including system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            size = new Point(bounds.width(), bounds.height());
        } else {
            windowManager.getDefaultDisplay().getRealSize(size);
        }

        return size;
    }

    /**
     * RotationType get from window size
     * @param width crnt window width
     * @param height crnt window height
     * @return RotationType
     */
    public static ActionLogUtil.RotationType getRotationType(int width, int height) {
        // A square window, where width equals height, counts as LANDSCAPE.
        return width < height ? ActionLogUtil.RotationType.PORTRAIT : ActionLogUtil.RotationType.LANDSCAPE;
    }

    /**
     * RotationType get from WindowManager
     * @param windowManager WindowManager
     * @return RotationType
     */
    public static ActionLogUtil.RotationType getRotationTypeFor(WindowManager windowManager) {
        Point size = getWindowSize(windowManager);
        return getRotationType(size.x, size.y);
    }

    /**
     * Get SplitModeType from the percentage of the available size against the window size.
     * @param ratio ratio of the available size (percentage)
     * @return SplitModeType
     */
    public static ActionLogUtil.SplitModeType getSplitModeType(int ratio) {
        // The ratio is an integer: 39 is SMALL, 40 and 50 are HALF, and 51 is REST_OF_SMALL.
        if (ratio < splitSmallLimit) {
            return ActionLogUtil.SplitModeType.SMALL;
        } else if (ratio <= splitHalfLimit) {
            return ActionLogUtil.SplitModeType.HALF;
        } else {
            return ActionLogUtil.SplitModeType.REST_OF_SMALL;
        }
    }

    /**
     * Get SplitModeType from WindowManager.<br>
     * See also {@link #getAvailableSize(WindowManager)}
     * @return SplitModeType
     */
    public static ActionLogUtil.SplitModeType getSplitMode(WindowManager windowManager) {
        Point windowSize = getWindowSize(windowManager);
        Point availableSize = getAvailableSize(windowManager);

        int availableLength;
        int windowLength;
        // Orientation comes from the whole window size, not from the available size.
        final ActionLogUtil.RotationType rotationType = getRotationTypeFor(windowManager);
        if (rotationType == ActionLogUtil.RotationType.PORTRAIT) {
            // 縦向き時は高さ方向の割合で評価する
            availableLength = availableSize.y;
            windowLength = windowSize.y;
        } else {
            availableLength = availableSize.x;
            windowLength = windowSize.x;
        }
        // Integer division truncates. 1080 of 2400 gives 45 (HALF), and 959 of 2400 gives 39
        // (SMALL). A windowLength of 0 throws ArithmeticException.
        return getSplitModeType(availableLength * 100 / windowLength);
    }

    /**
     * Get the available size (without navigation bars and display cutout on API 31 and later).<br>
     * See also {@link #getWindowSize(WindowManager)}
     * @param windowManager WindowManager
     * @return available size
     */
    public static Point getAvailableSize(WindowManager windowManager) {
        Point size = new Point(0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            // Navigation bars and cutout are subtracted even while hidden, so hiding the bars does
            // not change the result.
            Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars()
                                    | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            size = new Point(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
        } else {
            // Before API 31, Display.getSize reports the area usable by the app, which already
            // leaves out system decorations.
            windowManager.getDefaultDisplay().getSize(size);
        }

        return size;
    }
}

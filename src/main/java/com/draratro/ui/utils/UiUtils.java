package com.draratro.ui.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Screen metrics and view helpers shared by the ui widgets. Screens call {@link #init(Activity)}
 * when they are created; until then the sizes are 0.
 */
public final class UiUtils {

    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sActionBarHeight;
    private static int sStatusBarHeight;

    private UiUtils() {
    }

    /**
     * Reads the screen size, the action bar height of the activity's theme and the status bar
     * height.
     */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;

        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            sActionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, metrics);
        }

        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            sStatusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
    }

    public static int screenWidth() {
        return sScreenWidth;
    }

    public static int screenHeight() {
        return sScreenHeight;
    }

    public static int actionBarHeight() {
        return sActionBarHeight;
    }

    public static int statusBarHeight() {
        return sStatusBarHeight;
    }

    /**
     * Whether the screen point lies inside the view's bounds on screen.
     */
    public static boolean hitTest(View view, int rawX, int rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return bounds.contains(rawX, rawY);
    }

    public static boolean hitTest(View view, MotionEvent event) {
        return hitTest(view, (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The view's top left corner on screen.
     */
    public static Point getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * The activity's content frame, into which overlay views are added.
     */
    public static ViewGroup getRoot(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeViewFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}

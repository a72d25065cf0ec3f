/*
 * Static helpers that interpolate numbers and rectangles between two states and bound a value to a
 * range.
 */
package com.velnenor.cardview;

import android.graphics.Rect;
import android.graphics.RectF;

public class AnimUtil {
    private AnimUtil() {
    }

    public static void linear(Rect from, Rect to, float pos, RectF result) {
        result.left = linear(from.left, to.left, pos);
        result.top = linear(from.top, to.top, pos);
        result.right = linear(from.right, to.right, pos);
        result.bottom = linear(from.bottom, to.bottom, pos);
    }

    public static float linear(float from, float to, float pos) {
        // pos 0 yields from and pos 1 yields to. For example, from 10 to 20 at pos 0.25 gives
        // 12.5. A pos outside 0..1 extrapolates.
        return (to * pos) + (from * (1f - pos));
    }

    public static float clamp(float fromMax, float toMax, float progress) {
        return Math.min(Math.max(progress, fromMax), toMax);
    }

    public static int clamp(int fromMax, int toMax, int progress) {
        return Math.min(Math.max(progress, fromMax), toMax);
    }
}

/*
 * Holds a locus point's fixed position and an opacity that starts at zero and shrinks by a
 * constant factor per fade.
 */
package com.draratro.tvsideview.functions.remote.simple;

import android.graphics.PointF;

public class SimpleLocusPoint {
    public static final float MAX_ALPHA = 1.0f;
    public static final float MIN_ALPHA = 0.04f;
    public static final float FADE_FACTOR = 0.8f;
    public final PointF position;
    public float alpha;

    public SimpleLocusPoint(float x, float y) {
        position = new PointF(x, y);
        alpha = 0.0f;
    }

    public float getAlpha() {
        return alpha;
    }

    public PointF getPosition() {
        return position;
    }

    public void setAlpha(float newAlpha) {
        alpha = newAlpha;
    }

    /**
     * From 1.0, the fifteenth fade gives about 0.035, under MIN_ALPHA, so a reusable point jumps
     * back to 1.0.
     */
    public void fade(boolean reusable) {
        alpha *= FADE_FACTOR;
        if (reusable && alpha < MIN_ALPHA) {
            alpha = MAX_ALPHA;
        }
    }
}

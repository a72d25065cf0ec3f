/*
 * Maps a 2D vector to a direction by which quarter of the circle its angle falls in. fromAngle
 * never returns ENTER.
 */
package com.draratro.tvsideview.functions.remote.simple;

public class FiveWayConfig {

    public enum FiveWay {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        ENTER;

        public static FiveWay[] getAll() {
            return new FiveWay[] { UP, DOWN, LEFT, RIGHT, ENTER };
        };
    }

    public static final double QUARTER_PI = Math.PI / 4.0;
    public static final double THREE_QUARTER_PI = 3.0 * Math.PI / 4.0;

    public static FiveWay fromAngle(double cx, double cy) {
        // atan2 gives an angle in (-π, π]. Negative cy gives UP. For example, (0, -1) gives -π/2,
        // which is UP. (-1, 0) gives π, which is LEFT, as does any angle below -3π/4. A zero
        // vector gives 0, which is RIGHT.
        double angle = Math.atan2(cy, cx);
        if (angle < -QUARTER_PI) {
            if (-THREE_QUARTER_PI <= angle) {
                return FiveWay.UP;
            } else {
                return FiveWay.LEFT;
            }
        } else if (angle < QUARTER_PI) {
            return FiveWay.RIGHT;
        } else {
            if (angle < THREE_QUARTER_PI) {
                return FiveWay.DOWN;
            } else {
                return FiveWay.LEFT;
            }
        }
    }

}

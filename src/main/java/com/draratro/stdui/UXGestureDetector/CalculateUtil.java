/*
 * Integer vector math for rotation gestures. calculateAngle combines the inner product, which
 * gives the size of the angle, with the sign of the outer product, which gives its direction, to
 * return a signed angle in radians. Helpers convert between degrees and radians using a float
 * value of pi.
 */
package com.draratro.stdui.UXGestureDetector;

import android.graphics.Point;

class CalculateUtil {
    static final float PI = 3.1415927f;
    static final int ROTATE_COUNTER_CLOCK_WISE = 1;
    static final int ROTATE_CLOCK_WISE = -1;

    public static float calculateAngle(Point vector1, Point vector2) {
        float inProduct = calculateInnerProduct(vector1, vector2);
        float vector1norm = (float)Math.sqrt(vector1.x * vector1.x + vector1.y * vector1.y);
        float vector2norm = (float)Math.sqrt(vector2.x * vector2.x + vector2.y * vector2.y);
        // Dividing the dot product by the product of the lengths gives cos theta.
        float cosTheta = inProduct / (vector1norm * vector2norm);

    // Check the range of cosTheta.
    // Calculation error may occur because of calculation accuracy and Math.acos only accepts values between -1 and 1.
        if ((cosTheta < -1.0f) || (cosTheta > +1.0f)) {
            return 0;
        }
        else {
            // acos gives 0 to pi, and the direction factor makes the result signed: (1,0) to (0,1)
            // gives dot 0, acos pi/2 and cross 1, so the result is +pi/2.
            return ((float)Math.acos(cosTheta) * calculateRotateDirection(vector1, vector2));
        }
    }

// inner product:
    public static int calculateInnerProduct(Point vector1, Point vector2) {
        return (vector1.x * vector2.x + vector1.y * vector2.y);
    }

// outer product:
    public static int calculateRotateDirection(Point vector1, Point vector2) {
        // A zero cross product, which happens for parallel vectors, counts as counterclockwise.
        return ((vector1.x * vector2.y - vector1.y * vector2.x) >= 0) ? ROTATE_COUNTER_CLOCK_WISE : ROTATE_CLOCK_WISE;
        }

    public static float degToRad(int deg) {
        // For example, 90 gives about 1.5708.
        return deg * PI / 180.0f;
    }

    public static float radToDeg(float rad) {
        return rad * 180 / PI;
    }

} /* class CalculateUtil */

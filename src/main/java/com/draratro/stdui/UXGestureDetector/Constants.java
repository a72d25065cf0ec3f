/*
 * Package-wide constants for the gesture detectors: pointer counts and the indices of the first
 * and second pointers, angles in degrees, velocity settings for the flick detector, and message
 * ids for the double-tap timing handler.
 */
package com.draratro.stdui.UXGestureDetector;

class Constants {
    static final int POINTER_COUNT_1 = 1;
    static final int POINTER_COUNT_2 = 2;

    static final int PRIMARY_POINTER_INDEX = 0;
    static final int SECONDARY_POINTER_INDEX = 1;

    static final int RIGHT_ANGLE = 90;//angle for detecting rotate
    static final int HORIZONTAL_ANGLE = 180;
    static final int MAX_FLICK_VELOCITY = 4000;
    /**
     * Used as the units for computeCurrentVelocity, which gives velocities in pixels per second,
     * capped at MAX_FLICK_VELOCITY.
     */
    static final int FLICK_CALCULATE_UNIT = 1000;
    static final int MINIMUM_ALLOWANCE_DISTANCE = 1;

    /**
     * Handler message ids; each must be distinct because DoubleTapDetector switches on them.
     */
    static final int MSG_TAP = 1;
    static final int MSG_TAP_AND_HOLD = 2;
    static final int MSG_SHOW_PRESS = 3;
} /* class Constants */

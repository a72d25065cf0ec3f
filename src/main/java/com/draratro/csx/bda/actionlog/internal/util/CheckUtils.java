/*
 * Guards arguments and state by throwing IllegalArgumentException or IllegalStateException, and
 * returns the value on success so a check can wrap an assignment.
 */
package com.draratro.csx.bda.actionlog.internal.util;

/**
 * Argument and state checks that throw on failure and otherwise return the checked value.
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static <T> T checkNotNullArgument(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
        return value;
    }

    public static String checkNotEmptyArgument(String value, String name) {
        // Rejects null and zero-length text alike; a string of spaces passes.
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " is null or empty");
        }
        return value;
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}

/*
 * isNullOrEmpty is true for null or a zero-length string, and false for a string of only spaces.
 */
package com.draratro.csx.quiver.core.common.util;

import androidx.annotation.Nullable;

/**
 * String helpers of the quiver libraries.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(@Nullable final String value) {
        return value == null || value.isEmpty();
    }
}

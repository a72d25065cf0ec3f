/*
 * Treats null and zero-length strings as empty; whitespace counts as content.
 */
package com.draratro.csx.bda.actionlog.internal.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

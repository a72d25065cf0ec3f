package com.draratro.tvsideview.common.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

public class CsvUtil {

    /**
     * Null and empty text are skipped. A comma is added whenever the builder already holds text,
     * including text present before the first call. Commas inside items are not escaped.
     */
    public static void appendIfNotEmpty(StringBuilder builder, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (builder.length() != 0) {
            builder.append(",");
        }
        builder.append(text);
    }

    /**
     * Join the iterable, if the item is non-empty, separated by
     * {@code ","}.
     *
     * @param items items.
     * @return joined string.
     */
    public static String joinList(List<String> items) {
        // For example, ["a", "", "b"] joins to "a,b".
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            appendIfNotEmpty(builder, item);
        }
        return builder.toString();
    }

    /**
     * Join the iterable, if the item is non-empty, separated by
     * {@code ","}.
     *
     * @param items items.
     * @return joined string.
     */
    public static String joinSet(Set<String> items) {
        // The order follows the set's iteration order.
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            appendIfNotEmpty(builder, item);
        }
        return builder.toString();
    }
}

/*
 * Throws IllegalArgumentException on the first null among the given objects. The message is the
 * supplied one, or a default when that is null, and passing no objects at all succeeds.
 */
package com.draratro.tvsideview.common.activitylog;

public class NotNullCheck {
    /** Nullチェック、引数にnullが存在する場合は{@link IllegalArgumentException}を投げる */
    public static void requireNonNull(String message, Object... objects) {
        if (message == null) {
            message = "Object Cannot be null";
        }
        for (Object o : objects) {
            if (o == null) {
                throw new IllegalArgumentException(message);
            }
        }
    }

}

package org.seasar.util.lang;

/**
 * Stand-in for the unserved Seasar s2util class, with only the members called.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(final String text) {
        return !isEmpty(text);
    }
}

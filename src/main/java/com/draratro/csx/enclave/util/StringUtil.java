package com.draratro.csx.enclave.util;

public class StringUtil {
    /**
     * Tests if this string is `null or empty`
     */
    public static boolean isNullOrEmpty(String value) {
        // Length is never negative, so this test is true only for the empty string.
        return ((value == null) || (value.length() <= 0));
    }
}

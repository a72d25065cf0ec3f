/*
 * Parses numbers from strings and returns 0 instead of throwing when the text is not a valid
 * number.
 */
package com.draratro.util;

public class Numbers {
    public static int parseIntQuietly(String value) {
        return parseIntQuietly(value, 10);
    }

    /**
     * Integer.parseInt() throws NumberFormatException for null as well, so null gives 0. For
     * example, "ff" with radix 16 gives 255, but with radix 10 it gives 0, as does any value
     * outside the int range.
     */
    public static int parseIntQuietly(String value, int radix) {
        int val = 0;
        try {
            val = Integer.parseInt(value, radix);
        }
        catch (NumberFormatException ignored) {
        }

        return val;
    }

    public static long parseLongQuietly(String value) {
        return parseLongQuietly(value, 10);
    }

    /**
     * Same rules as the int version, with the long range as the limit.
     */
    public static long parseLongQuietly(String value, int radix) {
        long val = 0;
        try {
            val = Long.parseLong(value, radix);
        }
        catch (NumberFormatException ignored) {
        }

        return val;
    }

    /**
     * Float.parseFloat() accepts surrounding whitespace, so " 1.5 " gives 1.5; null, empty or
     * malformed text gives 0f.
     */
    public static float parseFloatQuietly(String value) {
        float val = 0;
        try {
            // Float.parseFloat throws NullPointerException rather than NumberFormatException on null
            if (value != null)
                val = Float.parseFloat(value);
        }
        catch (NumberFormatException ignored) {

        }

        return val;
    }
}

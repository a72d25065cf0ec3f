/*
 * Turns bytes into lower-case hex text, two characters per byte; an empty array gives an empty
 * string.
 */
package com.draratro.csx.quiver.core.messagedigest;

import androidx.annotation.NonNull;

/**
 * Writes bytes as lower-case hexadecimal text, two digits a byte.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    @NonNull
    public static String encodeHexString(@NonNull final byte[] data) {
        final char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift keeps a negative byte's sign bits out of the index; e.g.
            // byte -1 (0xFF) gives 'f' then 'f'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}

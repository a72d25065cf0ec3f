package com.draratro.csx.ad.internal.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers of the CSX ad client.
 */
public final class StringUtil2 {

    private StringUtil2() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The lowercase hex digest of the UTF-8 bytes of value with the given algorithm; "" for an
     * empty value or an unknown algorithm.
     */
    public static String hash(String algorithm, String value) {
        if (isEmpty(value)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}

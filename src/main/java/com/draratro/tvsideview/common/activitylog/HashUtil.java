/*
 * Computes HMAC-SHA1 digests as lowercase hex under either of two built-in byte-array keys, and
 * offers a null-or-empty check and UTF-8 form URL encoding. Both signing methods go through
 * hmacSha1Hex. It holds one shared lock while it creates, keys and runs a fresh Mac kept in a
 * static field, so concurrent signings run one at a time.
 */
package com.draratro.tvsideview.common.activitylog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtil {
    public static final String tag = "O";

    public static final String charsetName = "UTF-8";

    // HMAC-SHA1 の鍵 (プレースホルダ)
    public static final byte[] keyBytesPrimary = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    public static final byte[] keyBytesSecondary = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Replaced on every hmacSha1Hex call while lock is held, so it holds whichever key the most
     * recent call used.
     */
    public static volatile Mac mac = null;
    public static final Object lock = new Object();

    /**
     * Returns 40 lowercase hex characters for the 20-byte SHA-1 MAC. A null input throws
     * NullPointerException from getBytes, which is not caught.
     */
    public static String hmacSha1Hex(String input, byte[] keyBytes) {
        String result = "";
        // Starts as an empty array, so if doFinal fails with one of the caught exceptions, the
        // loop below appends nothing and the method returns "".
        byte[] hmacSha1 = "".getBytes();

        // A new Mac is created, keyed and used under lock on every call, so a call running at the
        // same time cannot swap in its own key. A missing algorithm or a rejected key surfaces as
        // IllegalStateException.
        synchronized (lock) {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
            try {
                mac = Mac.getInstance("HmacSHA1");
                mac.init(key);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } catch (InvalidKeyException e) {
                throw new IllegalStateException(e);
            }

            try {
                hmacSha1 = mac.doFinal(input.getBytes(charsetName));
            } catch (IllegalStateException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hmacSha1.length; i++) {
            // Each byte becomes two uppercase hex digits, with negative bytes treated as unsigned,
            // so 0x0A gives "0A" and -1 gives "FF". The next step lowercases them.
            sb.append(String.format("%1$02X", hmacSha1[i]));
        }
        result = sb.toString().toLowerCase();

        return result;
    }

    /**
     * 一次キーで HMAC-SHA1 を計算する。
     *
     * @param str 対象の文字列
     * @return 小文字16進表記のHMAC値
     */
    public static String signWithPrimaryKey(String str) {
        // Shares the lock with signWithSecondaryKey, so calls under either key never overlap.
        String hmacStr = hmacSha1Hex(str, keyBytesPrimary);

        return hmacStr;
    }

    /**
     * 二次キーで HMAC-SHA1 を計算する。
     *
     * @param str 対象の文字列
     * @return 小文字16進表記のHMAC値
     */
    public static String signWithSecondaryKey(String str) {
        String hmacSha1Hex = hmacSha1Hex(str, keyBytesSecondary);

        return hmacSha1Hex;
    }

    /**
     * Only null and "" count as empty, so a string of spaces returns false.
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null) return true;
        if (str.equals("")) return true;
        return false;
    }

    /**
     * Returns "" for null or empty input. Otherwise it uses form encoding, so "a b&c" becomes
     * "a+b%26c".
     */
    public static String urlEncode(String str) {
        String result = "";

        if (isNullOrEmpty(str)) return result;

        try {
            result = URLEncoder.encode(str, charsetName);
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

}

/*
 * Static helpers for remote-access code. They build "name[i]" and "name[i][j]" key strings,
 * reusing a caller's StringBuilder when one is given. They reject null, negative or over-32-bit
 * arguments with IllegalArgumentException. They also convert TpID values to and from 36-character
 * UUID strings.
 */
package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.common.core.TpID;

public class RemoteAccessUtils {

    /**
     * Copied from RaDebugConfig.ENABLED once, when the class loads.
     */
    public static final boolean DEBUG = RaDebugConfig.ENABLED;

    // indexed typeの表現文字列を生成するユーティリティメソッド
    public static String formatIndexedKey(StringBuilder sb, String baseName, long index1) {
        // A given builder is cleared first, so its earlier contents are lost. For example,
        // formatIndexedKey(null, "item", 3) returns "item[3]".
        StringBuilder target = sb;
        if (target == null) {
            target = new StringBuilder();
        } else {
            target.setLength(0);
        }
        target.append(baseName);
        target.append("[");
        target.append(index1);
        target.append("]");
        return target.toString();
    }

    // indexed typeの表現文字列を生成するユーティリティメソッド
    public static String formatIndexedKey2(StringBuilder sb, String baseName, long index1,
            long index2) {
        // Works like formatIndexedKey with a second index: (sb, "grid", 1, 2) returns
        // "grid[1][2]".
        StringBuilder target = sb;
        if (target == null) {
            target = new StringBuilder();
        } else {
            target.setLength(0);
        }
        target.append(baseName);
        target.append("[");
        target.append(index1);
        target.append("]");
        target.append("[");
        target.append(index2);
        target.append("]");
        return target.toString();
    }

    public static void checkNotNullArgs(Object... args) throws IllegalArgumentException {
        // A null varargs array itself is rejected as well as any null element; an empty call
        // passes.
        if (args == null) {
            throw new IllegalArgumentException("Null argument is not allowed.");
        }
        for (Object arg : args) {
            if (arg == null) {
                throw new IllegalArgumentException("Null argument is not allowed.");
            }
        }
    }

    public static void checkNonNegative(long... args) throws IllegalArgumentException {
        // A null or empty array passes; the check stops at the first negative value.
        if (args != null) {
            for (long arg : args) {
                if (arg < 0) {
                    throw new IllegalArgumentException("Minus value is not allowed.");
                }
            }
        }
    }

    public static void checkUnsignedInt(long... args) throws IllegalArgumentException {
        if (args != null) {
            for (long arg : args) {
                // The shift rejects values of 2^32 and above: 4294967296 >> 32 is 1 and fails,
                // while 4294967295 passes. Negative values shift to -1 and pass, so pair this with
                // checkNonNegative.
                if ((arg >> 32) > 0) {
                    throw new IllegalArgumentException(arg + " exceeds range of unsigned int.");
                }
            }
        }
    }

    public static String getLocalId() {
        return idToString(TpID.getLocal());
    }

    public static TpID parseId(String id) {
        TpID tpId = new TpID();
        // The bytes come from the platform default charset, and the length passed is always 36,
        // the length of a UUID string.
        tpId.setUuidStr(id.getBytes(), 36);
        return tpId;
    }

    public static String idToString(TpID id) {
        // The buffer holds exactly 36 bytes, which become a String in the platform default
        // charset.
        byte[] buf = new byte[36];
        id.getUuidStr(buf, 36);
        return new String(buf);
    }

}

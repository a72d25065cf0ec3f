/*
 * Holds integer codes and a table that translates each one to another integer; toMappedCode does
 * the lookup and gives 9999999 for a null or unlisted code.
 */
package com.draratro.tvsideview.common.scalar;

import android.util.SparseIntArray;

import androidx.annotation.Nullable;

public class ScalarErrorCodes {

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;

    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;

    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;

    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;

    /**
     * Not a key in CODE_MAP, so toMappedCode(UNKNOWN_CODE) gives 9999999, not -1.
     */
    public static final int UNKNOWN_CODE = -1;

    // Maps each code to its mapped error code; unmapped codes fall back to 9999999
    public static final SparseIntArray CODE_MAP = new SparseIntArray() {
        {
            // Filled by an instance initializer of an anonymous SparseIntArray subclass, so the
            // table is built once when the class loads; it stays a public SparseIntArray, so any
            // put() made elsewhere changes all later lookups.
            put(CODE_0, 1000);
            put(CODE_1, 1001);
            put(CODE_2, 1002);
            put(CODE_3, 1003);
            put(CODE_4, 1004);
            put(CODE_5, 1005);
            put(CODE_6, 1006);
            put(CODE_7, 1007);
            put(CODE_8, 1008);
            put(CODE_9, 1009);
            put(CODE_10, 1010);
            put(CODE_11, 1011);
            put(CODE_12, 1012);
            put(CODE_13, 1013);
            put(CODE_14, 1014);
            put(CODE_15, 1015);
            put(CODE_16, 1016);
            put(CODE_17, 1017);
            put(CODE_18, 1018);

            // Results for the 100 range start again at 1 and overlap those of the 200 range: 101
            // and 200 both give 2.
            put(CODE_100, 1);
            put(CODE_101, 2);
            put(CODE_102, 3);
            put(CODE_103, 4);
            put(CODE_104, 5);
            put(CODE_105, 6);
            put(CODE_106, 7);
            put(CODE_107, 8);
            put(CODE_108, 9);
            put(CODE_109, 10);
            put(CODE_110, 11);
            put(CODE_111, 12);
            put(CODE_112, 13);

            // Several keys share a result, for example 201 and 202 both give 7, so a mapped code
            // cannot be turned back into a single key.
            put(CODE_200, 2);
            put(CODE_201, 7);
            put(CODE_202, 7);
            put(CODE_203, 13);
        }
    };

    /**
     * Unboxes a non-null code and looks it up: toMappedCode(105) gives 6, toMappedCode(19) gives
     * 9999999 because 19 is not a key, and null gives 9999999 without a lookup.
     */
    public static int toMappedCode(@Nullable Integer code) {
        return code != null ? CODE_MAP.get(code, 9999999) : 9999999;
    }
}

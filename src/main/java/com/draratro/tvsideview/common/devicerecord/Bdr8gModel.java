/*
 * Maps the model strings of a device record to constants, and turns a constant back into its
 * string through getValue().
 */
package com.draratro.tvsideview.common.devicerecord;

import android.text.TextUtils;

public enum Bdr8gModel {
    OTHER("OTHER"),
    NORMAL("NORMAL"),
    SKP("SKP"),
    TV_COMBO("TV_COMBO");

    public String value;

    private Bdr8gModel(final String pValue) {
        this.value = pValue;
    }

    /**
     * TextUtils.isEmpty rejects both null and "" before the scan; the match is case-sensitive, so
     * "skp" or any unknown string returns null, not OTHER.
     */
    public static Bdr8gModel getType(final String pKey) {
        if (!TextUtils.isEmpty(pKey)) {
            for (Bdr8gModel _key : values()) {
                if (_key.value.equals(pKey)) {
                    return _key;
                }
            }
        }
        return null;
    }


    public String getValue() {
        return this.value;
    }
}

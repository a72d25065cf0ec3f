/*
 * Activity kinds stored under the "activity_type" key; getType maps a string back by exact match
 * and falls back to UNDEFINED for unknown text or null.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum ActivityType {
    LIKE("like"),
    SHARE("share"),
    UNDEFINED("undefined");

    public static final String KEY = "activity_type";
    private String mValue;

    private ActivityType(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }

    public static ActivityType getType(String type) {
        for (ActivityType t : values()) {
            if (t.mValue.equals(type)) {
                return t;
            }
        }
        return UNDEFINED;
    }
}

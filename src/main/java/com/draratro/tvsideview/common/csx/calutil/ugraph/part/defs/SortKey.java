/*
 * Lists sort keys with their string forms and maps a string back to its key.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum SortKey {
    NAME("name"), FB_ID("fb_id"), CSX_ID("csx_id"), LATEST_ACTIVITY("latest_activity"), UNDEFINED("undefined");

    public static final String KEY = "key";
    public String key;

    private SortKey(final String pKey) {
        this.key = pKey;
    }

    /**
     * Scans values() in declaration order with a case-sensitive equals; "name" gives NAME, but
     * "Name", null or any unknown string falls through to UNDEFINED rather than null.
     */
    public static SortKey getType(final String pKey) {
        for (SortKey _key : values()) {
            if (_key.key.equals(pKey)) {
                return _key;
            }
        }
        return UNDEFINED;
    }

    public String value() {
        return this.key;
    }
}

/*
 * Field selectors stored under the "get_only" key; each constant returns its string through
 * value(), and there is no lookup from a string back to a constant.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum GetOnly {
    NAME("name"),
    PIC_URL("pic_url"),
    LATEST_ACTIVITY("latest_activity"),
    UNDEFINED("undefined");

    public static final String KEY = "get_only";
    private String getonly;

    private GetOnly(String getonly) {
        this.getonly = getonly;
    }

    public String value() {
        return this.getonly;
    }
}

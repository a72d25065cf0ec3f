/*
 * Sort keys stored under the "order" key; getType returns the constant whose string equals the
 * input exactly, so "fb_id" gives FB_ID and anything else, including null, gives UNDEFINED.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum SortOrder {
    NAME("name"),
    FB_ID("fb_id"),
    CSX_ID("csx_id"),
    LATEST_ACTIVITY("latest_activity"),
    UNDEFINED("undefined");

    public static final String KEY = "order";

    private String order;

    private SortOrder(String order) {
        this.order = order;
    }

    public String value() {
        return this.order;
    }

    public static SortOrder getType(String type) {
        for (SortOrder s : values()) {
            if (s.order.equals(type)) {
                return s;
            }
        }
        return UNDEFINED;
    }
}

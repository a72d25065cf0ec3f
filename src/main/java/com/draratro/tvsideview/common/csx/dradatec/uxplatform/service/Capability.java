/*
 * Enumerates three capabilities, each paired with the lowercase string that value() returns; all()
 * builds a new array in declaration order on every call.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.service;

public enum Capability {
    SEARCH("search"),
    FEED("feed"),
    DIAL("dial");

    public static Capability[] all() {
        return new Capability[] {SEARCH, FEED, DIAL};
    }

    public String value() {
        return mCapability;
    }

    private Capability(String capability) {
        mCapability = capability;
    }

    private final String mCapability;
}

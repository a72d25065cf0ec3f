package com.draratro.tvsideview.common.remoteaccess;

/**
 * The ID group that remote access is initialized with, by the EPG country.
 */
public final class CountryLimits {

    private CountryLimits() {
    }

    /**
     * Every country shares ID group 0.
     */
    public static int getLimitForCountry(String country) {
        return 0;
    }
}

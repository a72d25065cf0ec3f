/*
 * Compares the country code stored in EpgPreferences, or a code passed in, against the lowercase
 * codes "jp" and "us". The ...Code variants return false for null. Every comparison is exact and
 * case-sensitive, so "JP" does not match.
 */
package com.draratro.tvsideview.common.util;

import app.epg.EpgPreferences;

public class CountryChecks {

    public static boolean isJapan() {
        if (EpgPreferences.getCountry().equals("jp")) {
            return true;
        }
        return false;
    }

    public static boolean isJapanCode(final String country) {
        if ( country == null ) {
            return false;
        }
        if (country.equals("jp")) {
            return true;
        }
        return false;
    }

    public static boolean isUnitedStates() {
        if (EpgPreferences.getCountry().equals("us")) {
            return true;
        }
        return false;
    }

    public static boolean isUnitedStatesCode(final String country) {
        if ( country == null ) {
            return false;
        }
        if (country.equals("us")) {
            return true;
        }
        return false;
    }
}

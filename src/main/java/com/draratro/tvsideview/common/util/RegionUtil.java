/*
 * Compares the country stored in EpgPreferences with a region code, ignoring case through
 * Strings.toLowerCaseEngCheck.
 */
package com.draratro.tvsideview.common.util;

import android.text.TextUtils;

import app.epg.EpgPreferences;

import com.draratro.util.Strings;

/**
 * Utility class for checking the configured region (country).
 * */
public class RegionUtil {
    public static boolean isChinaRegion() {
        return matchesRegion("cn");
    }

    public static boolean isUaRegion() {
        return matchesRegion("ua");
    }

    public static boolean hasRegionSetting() {
        new EpgPreferences();
        String region = EpgPreferences.getCountry();
        return !TextUtils.isEmpty(region);
    }

    /**
     * An unset country becomes the empty string before the comparison, so it never matches "cn" or
     * "ua".
     */
    public static boolean matchesRegion(String regionString) {
        new EpgPreferences();
        String actualRegion = EpgPreferences.getCountry();
        String loweredRegion = TextUtils.isEmpty(actualRegion) ? "" : Strings.toLowerCaseEngCheck(actualRegion);
        return loweredRegion.equals(Strings.toLowerCaseEngCheck(regionString));
    }

}

/*
 * Answers per-country feature questions through static checks. Each method tests the passed
 * country code with CountryChecks, the PolicyConfig singleton's country availability, or both. The
 * three methods without an argument (transferred programs, recorded content, rating) ask
 * CountryChecks about its own current country instead of a passed one, so they can answer
 * differently from a country given elsewhere.
 */
package com.draratro.sel.espresso.io.service.csx;

import app.policy.PolicyConfig;

import com.draratro.tvsideview.common.util.CountryChecks;

public class CountryConfiguration {
    public static boolean isSetupRequireProvider(String country) {
        return CountryChecks.isJapanCode(country) || CountryChecks.isUnitedStatesCode(country);
    }

    public static boolean isSetupRequireZipCode(String country) {
        return CountryChecks.isUnitedStatesCode(country);
    }

    public static boolean isEpgEnabled(String country) {
        return PolicyConfig.getInstance().isCountryAvailable(country);
    }

    public static boolean isMyProgramSearchEnabled(String country) {
        // Both conditions must hold, so a country that PolicyConfig reports as available but that
        // fails isJapanCode returns false.
        return PolicyConfig.getInstance().isCountryAvailable(country) && CountryChecks.isJapanCode(country);
    }

    public static boolean isTopPicksSupported(String country) {
        return PolicyConfig.getInstance().isCountryAvailable(country);
    }

    public static boolean isChannelSyncSupported(String country) {
        return CountryChecks.isJapanCode(country);
    }

    public static boolean isTransferredProgramsAvailable() {
        return CountryChecks.isJapan();
    }

    public static boolean isRecordedContentAvailable() {
        return CountryChecks.isJapan();
    }

    public static boolean isPopularEnabled(String country) {
        return CountryChecks.isJapanCode(country);
    }

    public static boolean isRatingVisible() {
        return CountryChecks.isUnitedStates();
    }

    public static boolean useMostViewedForOnAir(String country) {
        return CountryChecks.isJapanCode(country);
    }
}

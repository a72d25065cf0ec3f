/*
 * Derives country details from the code stored in EpgPreferences: the GnCountryInfo and its
 * service provider, and whether a code is in a fixed European list. Nothing is cached, and each
 * call reads the stored code again. A null from getCountryInfo passes straight through
 * getServiceProvider.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;

import androidx.annotation.Nullable;

import app.epg.EpgPreferences;
import com.draratro.txp.data.epg.GnCountryInfo;

public class CountryUtil {

    public static final String US_CODE = "us";
    public static final String CANADA_CODE = "ca";
    public static final String JAPAN_CODE = "jp";
    public static final String CHINA_CODE = "cn";
    public static final String UKRAINE_CODE = "ua";
    public static final String MEXICO_CODE = "mx";
    public static final String INDONESIA_CODE = "id";
    /**
     * Unlike the constants above, this is a key name, not a two-letter country code.
     */
    public static final String OTHER_COUNTRY_KEY = "other_country_code";

    public static String getServiceProvider(Context context) {
        GnCountryInfo countryInfo = getCountryInfo(context);
        if (countryInfo == null) {
            return null;
        }
        return countryInfo.serviceProvider;
    }

    /**
     * The context is only checked for null and is otherwise unused; the country comes from
     * EpgPreferences.
     */
    public static GnCountryInfo getCountryInfo(Context context) {
        if (context == null) {
            return null;
        }
        String country = EpgPreferences.getCountry();
        new EpgPreferences();
        return EpgPreferences.createCountryInfo(country);
    }

    public static boolean isCurrentEuropean() {
        return isEuropeanCountryCode(EpgPreferences.getCountry());
    }

    /**
     * Matches lowercase two-letter codes exactly. "DE", "de " and null all return false, as does
     * any code not listed.
     */
    public static boolean isEuropeanCountryCode(@Nullable final String country) {
        if (country == null) {
            return false;
        }

        switch (country) {
            case "at":
            case "be":
            case "bg":
            case "ch":
            case "cy":
            case "cz":
            case "de":
            case "dk":
            case "ee":
            case "es":
            case "fi":
            case "fr":
            case "gb":
            case "gr":
            case "hr":
            case "hu":
            case "ie":
            case "is":
            case "it":
            case "li":
            case "lt":
            case "lu":
            case "lv":
            case "mt":
            case "nl":
            case "no":
            case "pl":
            case "pt":
            case "ro":
            case "se":
            case "si":
            case "sk":
                return true;
            default:
                return false;
        }
    }
}

/*
 * Reports whether the country stored in the EPG preferences is exactly "jp". Both public locale
 * checks perform the same steps.
 */
package app.locale;

import app.epg.EpgPreferences;

public class LocaleChecker {
    public static boolean isJapanLocale() {
        new EpgPreferences();
        return (isJapanCode(EpgPreferences.getCountry()));
    }

    /**
     * Matching is case-sensitive, and a null country throws NullPointerException from the string
     * switch.
     */
    public static boolean isJapanCode(String country) {
        switch (country) {
            case "jp":
                return true;
            default:
                return false;
        }
    }

    public static boolean isJapanLocaleAlt() {
        new EpgPreferences();
        return (isJapanCode(EpgPreferences.getCountry()));
    }
}

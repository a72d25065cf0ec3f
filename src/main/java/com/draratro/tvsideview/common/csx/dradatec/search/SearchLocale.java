/*
 * Derives search language and country codes from the JVM default Locale, falling back to the first
 * supported language when the current one is not listed.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import com.draratro.util.Strings;

import java.util.Arrays;
import java.util.Locale;

public class SearchLocale {

    public static final String[] SUPPORTED_LANGUAGES = {
            "en", "de", "es", "fr", "it", "ja", "nl", "pt", "ru", "zh"
    };

    /**
     * For a default locale of "ko_KR" the code is "ko", which is not listed, so "en" is returned.
     */
    public static String getSupportedLanguage() {
        String languageCode = getLanguageCode();
        if (Arrays.asList(SUPPORTED_LANGUAGES).contains(languageCode)) {
            return languageCode;
        } else {
            return SUPPORTED_LANGUAGES[0];
        }
    }

    public static String getIso3Country() {
        return Locale.getDefault().getISO3Country();
    }

    public static String getIso3Language() {
        return Locale.getDefault().getISO3Language();
    }

    public static String getLanguageCode() {
        return Strings.toLowerCaseEngCheck(Locale.getDefault().toString()).substring(0, 2);
    }
}

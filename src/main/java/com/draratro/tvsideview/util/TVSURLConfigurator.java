/*
 * Chooses the language segment for the EULA/privacy, information and help URLs from a Locale. Nine
 * languages map directly to their own code, and Portuguese and Chinese get a variant that depends
 * on the URL type. Anything else, including a null locale, gets "en".
 */
package com.draratro.tvsideview.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TVSURLConfigurator {

    public enum TVSURLType {
        EULA_PP,
        INFORMATION_TO_USER,
        HELP_LINK;

        public static TVSURLType[] allTypes() {
            return new TVSURLType[] {
                EULA_PP,
                INFORMATION_TO_USER,
                HELP_LINK
            };
        }
    }
    
    public static String getPortugueseUrl(TVSURLType type) {
        // The initial value is overwritten by every case.
        String url = "pt";
        switch(type) {
            case EULA_PP:
            case INFORMATION_TO_USER:
                url = "pt-br";
                break;
            
            case HELP_LINK:
                url = "pt";
                break;
            
            // Every constant has a case here; a null type fails earlier, at the switch, with
            // NullPointerException.
            default:
                throw new AssertionError("Error: Invalid TVSURLType.");
        }
        return url;
    }
    
    public static String getSimplifiedChineseUrl(TVSURLType type) {
        String url = "";
        switch(type) {
            case EULA_PP:
                url = "zh";
                break;
            
            case INFORMATION_TO_USER:
                url = "zh-cn";
                break;
            
            case HELP_LINK:
                url = "zh-CN";
                break;
            
            default:
                throw new AssertionError("Error: Invalid TVSURLType.");
        }
        return url;
    }
    
    public static String getTraditionalChineseUrl(TVSURLType type) {
        String url = "";
        switch(type) {
            case EULA_PP:
                url = "zh-hant";
                break;
            
            case INFORMATION_TO_USER:
                url = "zh-tw";
                break;
            
            case HELP_LINK:
                url = "zh-TW";
                break;
            
            default:
                throw new AssertionError("Error: Invalid TVSURLType.");
        }
        return url;
    }

    public static String getUrlForLocale(Locale locale, TVSURLType type){

        // Return English if no locale given
        if (locale == null) {
            return "en";
        }

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(new String[] { "en", "ja", "de", "es", "fr", "it", "nl", "ru", "tr" }));
        for (String string : list) {
            // Comparing against new Locale(code).getLanguage() applies the same normalization
            // Locale applies to the input language. Example: Locale.GERMANY returns "de" for every
            // type.
            if (locale.getLanguage().equals(new Locale(string).getLanguage())) {
                return string;
            }
        }

        // Portuguese ignores the country: Brazil and Portugal both get "pt-br" for EULA and
        // information pages and "pt" for help.
        if (locale.getLanguage().equals(new Locale("pt").getLanguage())) {
            return getPortugueseUrl(type);
        }

        if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
            // Traditional Chinese is chosen by the Hant script or a Taiwan country; every other
            // Chinese locale, such as zh_HK with no script, gets simplified. Example: zh_TW with
            // HELP_LINK gives "zh-TW", and zh_CN with EULA_PP gives "zh".
            if (locale.getScript().equals("Hant") || locale.getCountry().equals(Locale.TAIWAN.getCountry())) {
                return getTraditionalChineseUrl(type);
            } else {
                return getSimplifiedChineseUrl(type);
            }
        }

        return "en";
    }
    
    /**
     * Each of the three wrappers fixes one URL type; a null locale still yields "en" before the
     * type is looked at.
     */
    public static String getEulaUrl(Locale locale) {
        return getUrlForLocale(locale, TVSURLType.EULA_PP);
    }
    
    public static String getHelpUrl(Locale locale) {
        return getUrlForLocale(locale, TVSURLType.HELP_LINK);
    }
    
    public static String getInformationUrl(Locale locale) {
        return getUrlForLocale(locale, TVSURLType.INFORMATION_TO_USER);
    }
}

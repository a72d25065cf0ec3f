/*
 * Returns the three-letter ISO language code of the default locale, or null when getISO3Language
 * throws MissingResourceException because no three-letter code exists.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.Locale;
import java.util.MissingResourceException;

public class LanguageCode {

    public static String iso3LowerCase() {
        String iso3Country = null;
        try {
            iso3Country = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            // no action
        }

        return iso3Country;
    }
}

/*
 * Returns the three-letter ISO country code of the default locale, or null when getISO3Country
 * throws MissingResourceException because no three-letter code exists.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.Locale;
import java.util.MissingResourceException;

public class CountryCode {

    public static String iso3UpperCase() {
        String iso3Country = null;
        try {
            iso3Country = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            // no action
        }

        return iso3Country;
    }
}

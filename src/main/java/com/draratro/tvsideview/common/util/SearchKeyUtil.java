package com.draratro.tvsideview.common.util;

import com.draratro.tvsideview.util.FullWidthConverter;

import java.util.Locale;

/**
 * Turns a title or keyword into the form stored in the titlequery column, so that a stored title
 * and a typed keyword compare alike: full-width Latin letters, digits and symbols become
 * half-width, and letters lower case. Null gives "".
 */
public class SearchKeyUtil {

    public static String toSearchKey(String text) {
        if (text == null) {
            return "";
        }
        return FullWidthConverter.toHalfWidth(text).toLowerCase(Locale.ROOT);
    }
}

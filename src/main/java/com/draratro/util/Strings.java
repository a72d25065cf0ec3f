/*
 * Joins parts with a delimiter, skipping null and empty ones, and changes letter case using the
 * English locale.
 */
package com.draratro.util;

import java.util.Locale;

public class Strings
{
    public static String join(String delimiter, String... parts) {
        StringBuilder sb = new StringBuilder();
        int l = parts.length;
        for (int i = 0; i < l; i++) {
            // A String[] argument binds to this overload rather than the Object... one. Null or
            // empty parts add neither text nor a delimiter, so join("-", "a", "", "b") gives
            // "a-b".
            sb.append(parts[i] != null && parts[i].length() > 0 ? parts[i] + delimiter : "");
        }

        if (sb.length() > 0) {
            return sb.toString().substring(0, sb.length() - delimiter.length());
        }
        else {
            return "";
        }
    }

    public static String join(String delimiter, Object... parts) {
        StringBuilder sb = new StringBuilder();
        int len = parts.length;
        for (int i = 0; i < len; i++) {
            String part = parts[i] == null ? "" : parts[i].toString();
            sb.append(part.length() > 0 ? part + delimiter : "");
        }

        if (sb.length() > 0) {
            return sb.toString().substring(0, sb.length() - delimiter.length());
        }
        else {
            return "";
        }
    }

    /**
     * Proper case (first letter is upper case, the other letters are left unchanged)
     *
     * @param string target string
     * @return proper case string
     */
    public static String toProperCase(String string) {
        if (string != null && string.length() > 0) {
            // Null and empty input come back unchanged. Only the first char is uppercased, so "abc
            // def" becomes "Abc def".
            string = toUpperCaseEngCheck(string.substring(0, 1)) + string.substring(1);
        }

        return string;
    }

    public static String toUpperCaseEngCheck(String string) {
        // A fixed locale keeps results independent of the device language; a Turkish locale, for
        // example, maps i differently.
        return string.toUpperCase(Locale.ENGLISH);
    }

    public static String toLowerCaseEngCheck(String string) {
        return string.toLowerCase(Locale.ENGLISH);
    }

}

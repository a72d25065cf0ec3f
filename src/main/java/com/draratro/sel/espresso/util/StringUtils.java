/*
 * Static string helpers, most of which handle null input by returning null, false, 0 or a "null"
 * marker rather than throwing. Several build on each other: removeSpecialChars2 cleans its input
 * with removeSpecialChars and then normalises spacing, and join uses isEmpty to drop blank
 * entries.
 */
package com.draratro.sel.espresso.util;

import com.draratro.util.Strings;

public class StringUtils {

    /**
     * Joins the string forms of values with commas and writes "null" for null elements, e.g. (1,
     * null, "a") gives "1,null,a"; a null array gives "null", while an empty array leaves result
     * null.
     */
    public final static String values(Object... values) {
        String result = null;
        if (values == null) {
            return ("null");
        }
        for (Object value : values) {
            if (value == null) {
                value = "null";
            }
            if (result == null) {
                result = value.toString();
            } else {
                result = result + "," + value.toString();
            }
        }
        return result;
    }

    public final static String getBetween(String input, String start, String end) {
        if (input == null) {
            return null;
        }

        // Returns the text after the first start up to the first end that follows it, e.g.
        // ("a[b]c", "[", "]") gives "b"; a missing start gives null and a missing end gives
        // everything after start.
        int startIndex = input.indexOf(start);
        if (startIndex == -1) {
            return null;
        }

        // Cutting the input before searching means an end that appears before start is never
        // matched.
        input = input.substring(startIndex + start.length());

        int endIndex = input.indexOf(end);
        if (endIndex == -1) {
            return input;
        }

        return input.substring(0, endIndex);
    }

    public final static String join(String delimiter, String[] inputs) {
        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        for (String str : inputs) {
            // Null and empty entries are skipped, so they leave no doubled delimiters: {"a", "",
            // "b"} joined with "," gives "a,b"; a null array throws.
            if (isEmpty(str)) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(delimiter);
            }

            sb.append(str.toString());
        }

        return sb.toString();
    }

    public final static boolean isEmpty(String str) {
        return ((str == null) || str.equals(""));
    }

    public final static int parseInt(String str) {
        int result = 0;

        try {
            // Null, blank, non-numeric and out-of-int-range strings all end up as 0, the same
            // result as a genuine "0".
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {

        }

        return result;
    }

    /**
     * Keep letters, numbers and space separators, and remove all of others.
     */
    public static final String removeSpecialChars(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        // Unicode categories keep accented and non-Latin letters, while punctuation, symbols, tabs
        // and line breaks are dropped, e.g. "a-b c!" gives "ab c".
        String retStr = str.replaceAll("[^\\p{L}\\p{N}\\p{Zs}]", "");
//        L  : a letter
//        N  : a numeral digit
//        Zs : a space separator

        return retStr;
    }

    public static final String removeSpecialChars2(String str) {
        String retStr = removeSpecialChars(str);

        if (retStr != null && !retStr.isEmpty()) {
            // Continuing that example, " a - b " first becomes " a  b " and then "a b"; only runs
            // of ordinary spaces are collapsed.
            retStr = retStr.trim().replaceAll(" +", " ");
        }

        return retStr;
    }

    public static final String ellipsized(String input, int maxLength) {
        // Cuts first and then appends "..", so the result can be maxLength + 2 characters long,
        // e.g. ("abcdef", 3) gives "abc.."; null input throws.
        return input.length() <= maxLength ? input : input.substring(0, maxLength).concat("..");
    }

    public static final boolean compareOnlyLetters(String str1, String str2) {

        boolean ret = false;
        if (str1 == null || str2 == null) {
            return ret;
        }

        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        // Both strings are lowercased before filtering, so differences in case do not matter.
        str1 = Strings.toLowerCaseEngCheck(str1);
        str2 = Strings.toLowerCaseEngCheck(str2);

        for (int i = 0; i < str1.length(); i++) {
          if (Character.isLetterOrDigit(str1.charAt(i))) {
              sb1.append(str1.charAt(i));
          }
        }

        for (int i = 0; i < str2.length(); i++) {
            if (Character.isLetterOrDigit(str2.charAt(i))) {
                sb2.append(str2.charAt(i));
            }
        }

        // Strings with no letters or digits never match, not even each other: "!!" against "??" is
        // false, while "A-b" against "ab" is true.
        if (sb1.length() == 0 || sb2.length() == 0) {
            return ret;
        }
        if (sb1.toString().equals(sb2.toString())) {
            ret = true;
        }

        return ret;
    }

    /**
     * True when the whole string is a decimal integer (an optional minus sign and digits).
     */
    public final static boolean isInteger(String input) {
        if (input == null) {
            return false;
        }
        try {
            // Parsing as a long accepts values beyond int range, so "3000000000" is true here
            // although parseInt returns 0 for it.
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

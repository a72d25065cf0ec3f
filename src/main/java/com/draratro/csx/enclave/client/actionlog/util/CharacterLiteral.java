package com.draratro.csx.enclave.client.actionlog.util;

import com.draratro.csx.enclave.client.consolelog.Log;

/**
 * Class which implements method regarding a character literal.
 */
public class CharacterLiteral {
    private static final String TAG = CharacterLiteral.class.getSimpleName();

    /**
     * Converts the character string that generates the character literal from a target character string.
     *
     * @param str The character string to convert to a character literal.
     * @param length Character length after conversion.
     * @return String of the character literal.
     */
    public static String escape(String str, int length) {
        // Null is returned unchanged. Any other string is escaped first and then cut to the given
        // length.
        String literal = str;
        if (literal != null) {
            literal = escape(str);
            literal = resize(literal, length);
        }
        return literal;
    }

    /**
     * Backslashes are doubled first, so the backslashes added for tab and newline are not doubled
     * again. Carriage returns are dropped, not escaped.
     */
    private static String escape(String str) {
        String literal = str.replace("\\", "\\\\");
        literal = literal.replace("\t", "\\t");
        literal = literal.replace("\n", "\\n");
        literal = literal.replace("\r", "");
        return literal;
    }

    private static String resize(String str, int length) {
        String literal = str;
        // Only strings longer than length are cut. A negative length would make substring throw.
        if (length < str.length()) {
            // The whole escaped string is logged at debug level before it is cut.
            Log.d(TAG, str);
            literal = str.substring(0, length);
            literal = deleteNonEscapedBackslash(literal, length);
        }
        return literal;
    }

    private static String deleteNonEscapedBackslash(String str, int length) {
        int countBackSlash = 0;
        int index = str.length();
        // Counts the backslashes at the end of the cut string. For example, "ab\\n" cut to 3 gives
        // "ab\", which has one trailing backslash. An odd count means the cut split an escape
        // pair, so that half is removed and "ab" is returned.
        while ((0 <= index - 1) && str.substring(index - 1, index).equals("\\")) {
            countBackSlash++;
            index--;
        }
        if (0 != (countBackSlash % 2)) {
            str = str.substring(0, length - 1);
        }
        return str;
    }
}

package com.draratro.csx.meta;

import java.util.Locale;
import java.util.UUID;

public class StringUtil {

    /**
     * Hidden constructor
     */
    private StringUtil() {
    }

    /**
     * create UUID by name.
     *
     * @param name the name
     */
    public static String createUuid(String name) {
        // Null comes back as null rather than as a UUID.
        if (name == null) {
            return null;
        }
        // Name-based (MD5) UUID, so equal names always give equal strings. getBytes() uses the
        // platform default charset, so non-ASCII names can map to different UUIDs on JVMs with
        // different defaults.
        return UUID.nameUUIDFromBytes(name.getBytes()).toString();
    }

    /**
     * check the String is empty.
     *
     * @param target check target
     *
     * @return boolean
     */
    public static boolean isEmpty(String target) {
        // Only null and the zero-length string count as empty; whitespace does not.
        return target == null || target.equals("");
    }

    /**
     * Convert from underscore string to camel case string.
     *
     * @param underscore the underscore string
     *
     * @return camel case string
     */
    public static String toCamelCase(String underscore) {
        StringBuilder camel = new StringBuilder();

        String decapitalizedUnderScore = toLowerCaseInitial(underscore);
        // split keeps inner empty tokens, which stay empty, and drops trailing ones: "user_id" ->
        // "userId", "a__b" -> "aB", "a_" -> "a". A null input fails here.
        String[] tokens = decapitalizedUnderScore.split("_");

        camel.append(tokens[0]);
        for (int i = 1, n = tokens.length; i < n; i++) {
            camel.append(toUpperCaseInitial(tokens[i]));
        }

        return camel.toString();
    }

    /**
     * Convert from specified string to lowercase.
     *
     * @param target the string to convert
     *
     * @return converted string
     */
    public static String toLowerCaseEngCheck(String target) {
        // Locale.ENGLISH keeps the mapping independent of the default locale, so 'I' still becomes
        // 'i' under a Turkish default.
        return target.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Convert from let initial string to lower case.
     *
     * @param target the string to convert
     *
     * @return converted string
     */
    public static String toLowerCaseInitial(String target) {
        if (isEmpty(target)) {
            return target;
        }
        // Only the first UTF-16 char changes; the rest is kept as is.
        return toLowerCaseEngCheck(target.substring(0, 1)).concat(target.substring(1));
    }

    /**
     * Convert from camel case string to snake case string.
     *
     * @param camel the camel string
     *
     * @return the snake case string
     */
    public static String toSnakeCase(String camel) {
        StringBuilder underscore = new StringBuilder();

        String decapitalizedCamel = toLowerCaseInitial(camel);
        char[] chars = decapitalizedCamel.toCharArray();

        // Input must be non-null and non-empty, because chars[0] is always read.
        underscore.append(chars[0]);
        for (int i = 1, n = chars.length; i < n; i++) {
            // Only ASCII A-Z start a new word, and adding 32 gives the lowercase letter: "userId"
            // -> "user_id", "HTTPCode" -> "h_t_t_p_code".
            if ('A' <= chars[i] && chars[i] <= 'Z') {
                underscore.append('_');
                underscore.append((char) (chars[i] + 32));
            } else {
                underscore.append(chars[i]);
            }
        }

        return underscore.toString();
    }

    /**
     * Convert from specified string to uppercase.
     *
     * @param target the string to convert
     *
     * @return converted string
     */
    public static String toUpperCaseEngCheck(String target) {
        return target.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Convert from let initial string to upper case.
     *
     * @param target the string to convert
     *
     * @return converted string
     */
    public static String toUpperCaseInitial(String target) {
        if (isEmpty(target)) {
            return target;
        }
        return toUpperCaseEngCheck(target.substring(0, 1)).concat(target.substring(1));
    }

}

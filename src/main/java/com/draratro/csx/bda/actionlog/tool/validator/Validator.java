package com.draratro.csx.bda.actionlog.tool.validator;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Validator tool.
 */
public class Validator {

    /**
     * Check if the value is null or the value is empty.
     *
     * @param value value to be checked
     * @return true if the value is null or the value is empty, false otherwise.
     */
    public static boolean isNullOrEmpty(String value) {
        // Only length 0 counts as empty, so a whitespace-only string is not empty.
        return (value == null || value.length() <= 0);
    }

    /**
     * Check if list size is matched.
     *
     * @param list list to be validated
     * @param minNumberOfChild minimum number of child list
     * @param maxNumberOfChild max number of child list
     * @return {@code true} if the var is matched.
     * {@code false} otherwise.
     */
    public static boolean validateListSize(List list, int minNumberOfChild, int maxNumberOfChild) {
        // An empty list is rejected even when minNumberOfChild is 0.
        if (list == null || list.size() == 0) {
            return false;
        }

        // Both bounds are inclusive: size 3 passes for min 1, max 3.
        if (minNumberOfChild <= list.size() && maxNumberOfChild >= list.size()) {
            return true;
        }

        return false;
    }

    /**
     * Check if mandatory item is not null.
     *
     * @param isMandatory true if the target parameter is mandatory. false otherwise.
     * @param target Target parameter to be checked.
     * @return true if the parameter is ok.
     * false otherwise.
     */
    public static boolean validateMandatory(boolean isMandatory, Object target) {
        // Non-mandatory targets always pass, including null.
        if (isMandatory) {
            // if the object, which must be assigned value, is null.
            if (target == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if the input value matches the pattern described in regExp.
     *
     * @param value target value
     * @param regExp pattern
     * @return true if value matches the regExp parttern.
     * false otherwise.
     */
    public static boolean validateRegex(String value, String regExp) {
        // A null value or null pattern fails. Pattern.matches needs the whole value to match and
        // compiles regExp on every call. An invalid regExp throws PatternSyntaxException.
        if ((value != null) && (regExp != null)) {
            if (Pattern.matches(regExp, value) == false) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Check if the length of string is in [min, max]
     *
     * @param value target string
     * @param min minimum length
     * @param max maximum length
     * @return true if the length is in [min, max].
     * false otherwise.
     */
    public static boolean validateString(String value, int min, int max) {
        // Null fails. Bounds are inclusive on the UTF-16 length: "abc" passes for min 3, max 5 and
        // fails for max 2.
        return (validateStringMin(value, min) && validateStringMax(value, max));
    }

    /**
     * Check if the maximum string length is honored
     *
     * @param val target string
     * @param max maximum length
     * @return true if the length is not more than max.
     * false otherwise.
     */
    public static boolean validateStringMax(String val, int max) {
        if (val == null) {
            return false;
        }
        if (max >= val.length()) {
            return true;
        }
        return false;
    }

    /**
     * Check if the minimum string length is honored
     *
     * @param val target string
     * @param min minimum length
     * @return true if the length is not less than min.
     * false otherwise.
     */
    public static boolean validateStringMin(String val, int min) {
        if (val == null) {
            return false;
        }
        if (min <= val.length()) {
            return true;
        }
        return false;
    }
}

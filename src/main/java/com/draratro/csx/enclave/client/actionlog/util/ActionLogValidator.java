package com.draratro.csx.enclave.client.actionlog.util;

import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.Part;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ActionLog validator.
 */
public class ActionLogValidator {
    /**
     * Exactly 16 hex digits, either case, and nothing else.
     */
    public static final String REGEX_ENTITY_ID = "^[0-9a-fA-F]{16}$"; // entity ID format. e.g., 1234abcd00001234
    /**
     * Printable ASCII from space to tilde only, so tab and line breaks fail. Length is 0 to 2048,
     * so an empty string matches. The other ASCII patterns differ only in the upper bound.
     */
    public static final String REGEX_ASCII_2048 = "^[\\u0020-\\u007E]{0,2048}$"; // ASCII char string
    public static final String REGEX_ASCII_512 = "^[\\u0020-\\u007E]{0,512}$"; // ASCII char string
    public static final String REGEX_ASCII_256 = "^[\\u0020-\\u007E]{0,256}$"; // ASCII char string
    public static final String REGEX_ASCII_128 = "^[\\u0020-\\u007E]{0,128}$"; // ASCII char string
    public static final String REGEX_ASCII_64 = "^[\\u0020-\\u007E]{0,64}$"; // ASCII char string
    public static final String REGEX_ASCII_41 = "^[\\u0020-\\u007E]{0,41}$"; // ASCII char string
    public static final String REGEX_ASCII_32 = "^[\\u0020-\\u007E]{0,32}$"; // ASCII char string
    public static final String REGEX_ASCII_24 = "^[\\u0020-\\u007E]{0,24}$"; // ASCII char string
    public static final String REGEX_ASCII_16 = "^[\\u0020-\\u007E]{0,16}$"; // ASCII char string
    /**
     * Zero to three upper-case letters, so the empty string matches.
     */
    public static final String REGEX_COUNTRY_CD = "^[A-Z]{0,3}$"; // Country code(up to 3 letters). e.g., JPN.
    private static final String TAG = ActionLogValidator.class.getSimpleName(); // Tag for console log

    /**
     * Validate string whether it match regex or not.
     * 
     * @param str String to be tested.
     * @param regex Regular expression.
     * @return true if parameter str matches regex otherwise false. 
     */
    public static boolean validate(String str, String regex) {

        // A null string fails here. validateObject handles null values before this point.
        if (str == null || regex == null) {
            Log.e(TAG, "Parameter error. str = " + str + ", regex = " + regex);
            return false;
        }

        if (!str.matches(regex)) {
            Log.e(TAG, "Validation failed. str = " + str + ", regex = " + regex);
            return false;
        }
        return true;
    }

    /**
     * Validate Object by using regex defined in ValidateActionLog's regex member variable.
     * 
     * @param valid ValidateActionLog annotation object.
     * @param obj Object to be tested.
     * @return true if validation succeeded otherwise false.
     */
    private static boolean validateRegex(ValidateActionLog valid, Object obj) {
        String regex = valid.regex();

        // An empty regex means no pattern is checked.
        if (regex.length() == 0) {
            // regex is not set here.
            return true;
        }

        // When a pattern is set, any non-String value fails, numbers included.
        if (obj instanceof String) {
            return validate((String) obj, regex);
        }

        Log.e(TAG, "Validation failed.");
        return false;
    }

    /**
     * Validate Object by using value defined in ValidateActionLog's max member variable.
     * 
     * @param valid ValidateActionLog annotation object.
     * @param obj Object to be tested.
     * @return true if validation succeeded otherwise false.
     */
    private static boolean validateMax(ValidateActionLog valid, Object obj) {
        long max = valid.max();

        // Long.MAX_VALUE means no limit, so that exact maximum cannot be enforced.
        if (Long.MAX_VALUE == max) {
            return true;
        }

        // Numbers compare by value and Strings by length. E.g. max 16 rejects a 17-character
        // string and the Integer 17. Any other type fails whenever a limit is set.
        if (obj instanceof Long) {
            if (max < (Long) obj) {
                Log.e(TAG, "Validation failed. max = " + max + ", obj = " + (Long) obj);
                return false;
            }

        } else if (obj instanceof Integer) {
            if (max < (Integer) obj) {
                Log.e(TAG, "Validation failed. max = " + max + ", obj = " + (Integer) obj);
                return false;
            }
        } else if (obj instanceof String) {
            if (max < ((String) obj).length()) {
                Log.e(TAG, "Validation failed. max = " + max + ", obj = " + (String) obj);
                return false;
            }
        } else {
            Log.e(TAG, "Validation failed.");
            return false;
        }
        return true;
    }

    /**
     * Validate Object by using value defined in ValidateActionLog's min member variable.
     * 
     * @param valid ValidateActionLog annotation object.
     * @param obj Object to be tested.
     * @return true if validation succeeded otherwise false.
     */
    private static boolean validateMin(ValidateActionLog valid, Object obj) {
        long min = valid.min();

        // Long.MIN_VALUE means no limit. A min above 0 also rejects empty strings.
        if (Long.MIN_VALUE == min) {
            return true;
        }

        if (obj instanceof Long) {
            if (min > (Long) obj) {
                Log.e(TAG, "Validation failed. min = " + min + ", obj = " + (Long) obj);
                return false;
            }

        } else if (obj instanceof Integer) {
            if (min > (Integer) obj) {
                Log.e(TAG, "Validation failed. min = " + min + ", obj = " + (Integer) obj);
                return false;
            }
        } else if (obj instanceof String) {
            if (min > ((String) obj).length()) {
                Log.e(TAG, "Validation failed. min = " + min + ", obj = " + (String) obj);
                return false;
            }
        } else {
            Log.e(TAG, "Validation failed");
            return false;
        }

        return true;
    }

    /**
     * Validate Object by using ValidateActionLog annotation.
     * 
     * @param obj Object to be tested.
     * @param valid ValidateActionLog annotation.
     * @return true if validation succeeded otherwise false.
     */
    private static boolean validateObject(Object obj, ValidateActionLog valid) {

        //check member of ValidateActionLog if obj == null
        if (obj == null) {
            // A null value skips regex, max and min; it fails only when required is set.
            if (valid.required()) {
                Log.e(TAG, "Validation failed.");
                return false;
            }
            // Object is null and valid.required is false, so validation is succeeded. 
            return true;
        }

        //check each member if obj is not null
        if (!validateRegex(valid, obj)) {
            // Checks run in the order regex, max, min and stop at the first failure.
            return false;
        }

        if (!validateMax(valid, obj)) {
            return false;
        }

        if (!validateMin(valid, obj)) {
            return false;
        }

        return true;
    }

    /**
     * Validate ActionLog object.
     * 
     * Every method annotated with ValidateActionLog is invoked and its result is validated.
     * 
     * @param message Part to be tested.
     * @return true if validation succeeded otherwise false.
     */
    public static boolean validateMessage(Part message) {
        if (message == null) {
            Log.e(TAG, "Parameter error.");
            return false;
        }

        // Part itself is never scanned, so a getter declared only on Part is not validated.
        for (Class<?> clazz = message.getClass(); clazz != Part.class; clazz = clazz.getSuperclass()) {

            for (Method method : clazz.getDeclaredMethods()) {

                // check if method has ValidateActionLog annotation.
                ValidateActionLog valid = method.getAnnotation(ValidateActionLog.class);
                if (valid == null) {
                    continue;
                }

                // void.class prints as "void", so annotated methods with no return value are
                // rejected before they are invoked.
                if (method.getReturnType().toString().equals("void")) {
                    Log.e(TAG, "Method has no reult. " + method.getName());
                    return false;
                }

                //get return value
                Object obj = null;
                try {
                    // Getters are invoked with no arguments. An annotated method that takes
                    // parameters fails with IllegalArgumentException.
                    obj = method.invoke(message);

                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException : method = " + method.getName());
                    return false;

                } catch (IllegalAccessException e) {
                    Log.e(TAG, "IllegalAccessException : method = " + method.getName());
                    return false;

                } catch (InvocationTargetException e) {
                    Log.e(TAG, "InvocationTargetException : method = " + method.getName());
                    return false;
                }

                if (validateObject(obj, valid) == false) {
                    // validation failed
                    Log.e(TAG, "method = " + method.getName());
                    return false;
                }
            }
        }
        return true;
    }
}

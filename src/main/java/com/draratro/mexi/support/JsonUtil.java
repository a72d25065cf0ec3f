/*
 * Converts between org.json values and Java types. Every getter is built from three steps. First,
 * opt fetches the raw value, rejecting a null container, a null key or an out-of-range index and
 * turning JSONObject.NULL into Java null. Next, required or a default check handles that null.
 * Last, an as* converter accepts only a matching Java type. Writers go through putValue, which
 * turns org.json's checked JSONException into the unchecked JsonArgumentException, and JsonArgs
 * re-exposes a few of these for positional request arguments.
 */
package com.draratro.mexi.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes JSON values for the generated clients and converters.
 * <p>
 * A getter without a default treats a missing key, a JSON null or a value of another type as an
 * error and throws {@link JsonArgumentException}. A getter with a default returns the default for
 * a missing key or a JSON null, and throws for a value of another type. Getters of objects and
 * arrays by index return null for a JSON null element. The put methods leave out a null value.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    private static Object opt(JSONObject json, String key) {
        // A null container or key is an argument error, not a missing value, so it throws even for
        // getters that take a default.
        if (json == null || key == null) {
            throw new JsonArgumentException("null object or key");
        }
        final Object value = json.opt(key);
        // Mapping JSONObject.NULL to null makes a missing key and an explicit JSON null look the
        // same to every getter, so both yield the default or both fail required.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object opt(JSONArray json, int index) {
        if (json == null) {
            throw new JsonArgumentException("null array");
        }
        // Unlike JSONArray.opt, an index past the end throws instead of returning null, so
        // getObject and getArray by index return null only for an element that is JSON null.
        if (index < 0 || index >= json.length()) {
            throw new JsonArgumentException("index out of range: " + index);
        }
        final Object value = json.opt(index);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The key is only used in the message; array getters pass "[i]" so the error names the
     * position, e.g. "[3] is required".
     */
    private static Object required(Object value, String key) {
        if (value == null) {
            throw new JsonArgumentException(key + " is required");
        }
        return value;
    }

    private static String asString(Object value, String name) {
        // Null passes through because callers have either rejected it with required already or
        // allow it, as asStringArray does for JSON null elements.
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new JsonArgumentException(name + " is not a string");
    }

    /**
     * Any Number is accepted and narrowed with intValue, so 2.9 becomes 2 and -2.9 becomes -2; a
     * numeric string such as "5" throws instead of being parsed.
     */
    private static int asInt(Object value, String name) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw new JsonArgumentException(name + " is not a number");
    }

    private static double asDouble(Object value, String name) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        throw new JsonArgumentException(name + " is not a number");
    }

    private static boolean asBoolean(Object value, String name) {
        // Only a real Boolean counts; the string "true" throws.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new JsonArgumentException(name + " is not a boolean");
    }

    private static JSONObject asObject(Object value, String name) {
        // Null passes through, which lets the by-index getters that skip required return null for
        // a JSON null element.
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JsonArgumentException(name + " is not an object");
    }

    private static JSONArray asArray(Object value, String name) {
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JsonArgumentException(name + " is not an array");
    }

    /**
     * A null array gives null rather than an empty one; each element goes through opt, so a JSON
     * null element becomes a null entry, while a non-string element throws with the array's name,
     * not the element's index.
     */
    private static String[] asStringArray(JSONArray array, String name) {
        if (array == null) {
            return null;
        }
        final String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = asString(opt(array, i), name);
        }
        return result;
    }

    public static String getString(JSONObject json, String key) {
        return asString(required(opt(json, key), key), key);
    }

    /**
     * Example: {"a":null} and {} both return defaultValue, while {"a":5} throws because 5 is not a
     * string.
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asString(value, key);
    }

    public static String getString(JSONArray json, int index) {
        return asString(required(opt(json, index), "[" + index + "]"), "[" + index + "]");
    }

    public static int getInt(JSONObject json, String key) {
        return asInt(required(opt(json, key), key), key);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asInt(value, key);
    }

    public static int getInt(JSONArray json, int index) {
        return asInt(required(opt(json, index), "[" + index + "]"), "[" + index + "]");
    }

    public static double getDouble(JSONObject json, String key) {
        return asDouble(required(opt(json, key), key), key);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asDouble(value, key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return asBoolean(required(opt(json, key), key), key);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asBoolean(value, key);
    }

    public static boolean getBoolean(JSONArray json, int index) {
        return asBoolean(required(opt(json, index), "[" + index + "]"), "[" + index + "]");
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return asObject(required(opt(json, key), key), key);
    }

    public static JSONObject getObject(JSONObject json, String key, JSONObject defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asObject(value, key);
    }

    public static JSONObject getObject(JSONArray json, int index) {
        return asObject(opt(json, index), "[" + index + "]");
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return asArray(required(opt(json, key), key), key);
    }

    public static JSONArray getArray(JSONObject json, String key, JSONArray defaultValue) {
        final Object value = opt(json, key);
        return value == null ? defaultValue : asArray(value, key);
    }

    public static JSONArray getArray(JSONArray json, int index) {
        return asArray(opt(json, index), "[" + index + "]");
    }

    public static String[] getStringArray(JSONObject json, String key) {
        return asStringArray(getArray(json, key), key);
    }

    public static String[] getStringArray(JSONObject json, String key, String[] defaultValue) {
        // Passing null as the default lets a missing key surface as null here, so the caller's
        // default is returned as is instead of being converted.
        final JSONArray array = getArray(json, key, null);
        return array == null ? defaultValue : asStringArray(array, key);
    }

    /**
     * The default is given as a JSONArray of strings (see {@link #toJsArray(String[])}).
     */
    public static String[] getStringArray(JSONObject json, String key, Object defaultValue) {
        // asArray checks the default before the key is read, so a default that is neither null nor
        // a JSONArray throws even when the key is present; a default that is used is itself
        // converted, so its non-string elements throw too.
        return asStringArray(getArray(json, key, asArray(defaultValue, key)), key);
    }

    public static String[] getStringArray(JSONArray json, int index) {
        return asStringArray(getArray(json, index), "[" + index + "]");
    }

    public static JSONArray toJsArray(String[] values) {
        if (values == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        for (String value : values) {
            // Null entries are stored as JSONObject.NULL so later elements keep their positions;
            // reading back with getStringArray gives null at those positions.
            array.put(value == null ? JSONObject.NULL : value);
        }
        return array;
    }

    public static JSONArray toJsArray(int[] values) {
        if (values == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }

    public static JSONArray toJsArray(double[] values) {
        if (values == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        for (double value : values) {
            // Routed through putValue because JSONArray.put(double) throws JSONException for NaN
            // or infinite values, which becomes JsonArgumentException here.
            putValue(array, value);
        }
        return array;
    }

    public static JSONArray toJsArray(boolean[] values) {
        if (values == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        for (boolean value : values) {
            array.put(value);
        }
        return array;
    }

    private static void putValue(JSONObject json, String key, Object value) {
        // A null value leaves the key absent instead of writing JSON null, so a getter with a
        // default returns that default for it.
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new JsonArgumentException(e.getMessage());
        }
    }

    private static void putValue(JSONArray json, Object value) {
        // A boxed Double goes to put(double), whose finiteness check can throw; everything else is
        // appended as an Object.
        if (value instanceof Double) {
            try {
                json.put(((Double) value).doubleValue());
            } catch (JSONException e) {
                throw new JsonArgumentException(e.getMessage());
            }
        } else {
            // Unlike putValue for objects, null is appended as JSON null, so array positions and
            // argument order are kept.
            json.put(value == null ? JSONObject.NULL : value);
        }
    }

    public static void put(JSONObject json, String key, String value) {
        putValue(json, key, value);
    }

    /**
     * Primitive overloads autobox, so the value is never null and is always written; the boxed
     * overloads below skip a null.
     */
    public static void put(JSONObject json, String key, int value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, long value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, double value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, boolean value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, Integer value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, Boolean value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, Double value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, JSONObject value) {
        putValue(json, key, value);
    }

    public static void put(JSONObject json, String key, JSONArray value) {
        putValue(json, key, value);
    }

    /**
     * A null array converts to null and the key is left out.
     */
    public static void put(JSONObject json, String key, String[] value) {
        putValue(json, key, toJsArray(value));
    }

    public static void put(JSONObject json, String key, int[] value) {
        putValue(json, key, toJsArray(value));
    }

    public static void put(JSONObject json, String key, double[] value) {
        putValue(json, key, toJsArray(value));
    }

    public static void put(JSONObject json, String key, boolean[] value) {
        putValue(json, key, toJsArray(value));
    }

    public static void put(JSONArray json, String value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, int value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, long value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, double value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, boolean value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, Integer value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, Boolean value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, JSONObject value) {
        putValue(json, value);
    }

    public static void put(JSONArray json, JSONArray value) {
        putValue(json, value);
    }

    /**
     * A null array here appends JSON null, since the array putValue keeps nulls.
     */
    public static void put(JSONArray json, String[] value) {
        putValue(json, toJsArray(value));
    }

    public static void put(JSONArray json, int[] value) {
        putValue(json, toJsArray(value));
    }

    /**
     * The positional arguments and results of Orb requests.
     */
    public static final class JsonArgs {

        private JsonArgs() {
        }

        /**
         * Any type is accepted; a null argument still takes its slot as JSON null, keeping later
         * arguments at their positions.
         */
        public static void addValue(JSONArray params, Object value) {
            putValue(params, value);
        }

        public static JSONObject getObject(JSONArray json, int index) {
            return JsonUtil.getObject(json, index);
        }

        public static JSONArray getArray(JSONObject json, String key) {
            return JsonUtil.getArray(json, key);
        }

        public static int getInt(JSONArray json, int index) {
            return JsonUtil.getInt(json, index);
        }

        public static String getString(JSONArray json, int index) {
            return JsonUtil.getString(json, index);
        }
    }
}

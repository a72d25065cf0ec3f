/*
 * Null-tolerant helpers for reading and writing org.json values without checked exceptions. Every
 * getter goes through value or element, which turn a null container, a null key, a missing key or
 * index, and JSON null into Java null, so each typed getter only has to choose a default. Most
 * public methods are aliases that forward to a few core ones: getString, getInt, getBoolean,
 * getDouble, getJsonObject, getJsonArray, getObject, getArray and the private set helpers. A
 * behavior change belongs in those core methods. List conversions call the serializer once per
 * element, keeping order and length.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the fields of the JSON-RPC parameters and replies with no checked exception.
 * <ul>
 * <li>A getter returns its default (null, 0 or false when none is given) when the key is absent
 * or holds JSON null; "require" getters throw IllegalArgumentException instead.</li>
 * <li>putString and the like write the value as given; the "Opt", "Optional" and "NonNull"
 * variants leave the key out for a null value; the "OrNull" and "Nullable" variants write JSON
 * null; the "Required" variants throw IllegalArgumentException for a null value.</li>
 * <li>List conversions go through a {@link JsonSerializer}; a null array or list gives null.</li>
 * </ul>
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    // ---------------------------------------------------------------- reading a JSONObject

    private static Object value(JSONObject json, String key) {
        // A null object or key reads as absent instead of throwing, so callers can look up keys on
        // a sub-object that may itself be missing.
        if (json == null || key == null) {
            return null;
        }
        // opt returns null for a missing key, and JSONObject.NULL is mapped to null as well, so an
        // absent key and an explicit null look the same to every getter.
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        Object value = value(json, key);
        // Non-string values are converted with toString, so the number 5 yields "5" and a nested
        // object yields its JSON text.
        return value == null ? defaultValue : value.toString();
    }

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    /**
     * getOptionalString and both optString forms forward to getString, so a missing key gives null
     * or the supplied default.
     */
    public static String getOptionalString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public static String requireString(JSONObject json, String key) {
        // An empty string passes; only an absent key or JSON null throws.
        String value = getString(json, key, null);
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value;
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        Object value = value(json, key);
        // Numbers are narrowed with intValue, so 3.9 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Numeric strings are accepted: "12.7" parses to 12.7 and is cast to 12, while text such
        // as "abc" falls back to the default.
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        // Any other type, such as a boolean or an object, also gives the default.
        return defaultValue;
    }

    public static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static Integer getInteger(JSONObject json, String key) {
        // Returns null only when the key is absent or JSON null; a value that is present but not
        // numeric gives 0, for example {"n":"abc"} yields 0, not null.
        return value(json, key) == null ? null : getInt(json, key, 0);
    }

    public static Integer getInteger(JSONObject json, String key, int defaultValue) {
        // With a default, the result is never null, because getInt always returns a primitive.
        return getInt(json, key, defaultValue);
    }

    public static Integer getIntegerOrDefault(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static Integer getOptionalInteger(JSONObject json, String key) {
        return getInteger(json, key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = value(json, key);
        // Accepts a JSON boolean or the strings true and false in any letter case, such as "TRUE";
        // anything else, including the number 1 or "yes", gives the default.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        Object value = value(json, key);
        // Follows the same rules as getInt without truncation: 7 gives 7.0, and "2.5" gives 2.5.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        return getDouble(json, key, defaultValue);
    }

    public static JSONObject getJsonObject(JSONObject json, String key, JSONObject defaultValue) {
        Object value = value(json, key);
        // A value of another type, such as an array or a string, yields the default rather than an
        // exception.
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static JSONObject getJsonObjectOrDefault(JSONObject json, String key, JSONObject defaultValue) {
        return getJsonObject(json, key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        return getJsonObject(json, key, defaultValue);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJsonArray(json, key, null);
    }

    public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = value(json, key);
        // A string or object under the key yields the default; only a real JSONArray is returned.
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }

    public static JSONArray getArray(JSONObject json, String key, JSONArray defaultValue) {
        return getJsonArray(json, key, defaultValue);
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        return getJsonArray(json, key, defaultValue);
    }

    public static JSONArray optJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        return getJsonArray(json, key, defaultValue);
    }

    public static String[] getStringArray(JSONObject json, String key) {
        return getStringArray(json, key, null);
    }

    public static String[] getStringArray(JSONObject json, String key, String[] defaultValue) {
        JSONArray array = getJsonArray(json, key, null);
        // Each element becomes its string form, and null elements stay null, so the result has the
        // same length as the JSON array.
        return array == null ? defaultValue : toStringArray(array);
    }

    public static String[] optStringArray(JSONObject json, String key, String[] defaultValue) {
        return getStringArray(json, key, defaultValue);
    }

    public static String[] requireStringArray(JSONObject json, String key) {
        // An empty JSON array passes and gives a zero-length array; only an absent key, JSON null,
        // or a non-array value throws.
        String[] value = getStringArray(json, key, null);
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value;
    }

    // ---------------------------------------------------------------- reading a JSONArray (reply parameters)

    private static Object element(JSONArray array, int index) {
        // Reply values are read by position; a null array gives null here, and an index past the
        // end also gives null, because opt does not throw.
        if (array == null) {
            return null;
        }
        Object value = array.opt(index);
        return value == JSONObject.NULL ? null : value;
    }

    public static JSONObject getObject(JSONArray array, int index) {
        Object value = element(array, index);
        // An element that is not an object, such as a string or a number, gives null.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONObject elementAt(JSONArray array, int index) {
        return getObject(array, index);
    }

    public static JSONArray getArray(JSONArray array, int index) {
        Object value = element(array, index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static JSONArray getJsonArray(JSONArray array, int index) {
        return getArray(array, index);
    }

    public static String getString(JSONArray array, int index) {
        Object value = element(array, index);
        // Any non-null element is returned via toString, so the number 7 gives "7".
        return value == null ? null : value.toString();
    }

    public static String getText(JSONArray array, int index) {
        return getString(array, index);
    }

    public static String getValue(JSONArray array, int index) {
        return getString(array, index);
    }

    public static String[] getStringArray(JSONArray array, int index) {
        JSONArray value = getArray(array, index);
        return value == null ? null : toStringArray(value);
    }

    /** The supported repeat types: an array of strings. */
    public static String[] getRepeatType(JSONArray array, int index) {
        // The element at index must itself be an array: [["a","b"]] at index 0 gives {"a","b"},
        // and anything else gives null.
        return getStringArray(array, index);
    }

    private static String[] toStringArray(JSONArray array) {
        // Sized to the source array, so every index maps one to one.
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            Object value = element(array, i);
            result[i] = value == null ? null : value.toString();
        }
        return result;
    }

    // ---------------------------------------------------------------- writing a JSONObject

    private static void set(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put throws JSONException for a null key or a non-finite number; it is
            // rethrown as an unchecked IllegalArgumentException that names the key.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
    }

    private static void setOptional(JSONObject json, String key, Object value) {
        // Skips null, so the key is left untouched and any earlier value under it remains.
        if (value != null) {
            set(json, key, value);
        }
    }

    private static void setRequired(JSONObject json, String key, Object value) {
        // Null fails before anything is written, so the object is unchanged when the exception is
        // thrown.
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        set(json, key, value);
    }

    /**
     * Storing JSONObject.NULL keeps the key present and serialized as null, unlike put with a Java
     * null.
     */
    private static void setOrNull(JSONObject json, String key, Object value) {
        set(json, key, value == null ? JSONObject.NULL : value);
    }

    private static JSONArray array(String[] values) {
        // A null array stays null, so the put helpers treat it like any other null value.
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            // Elements are appended in input order, and a null element is appended as an entry
            // rather than skipped.
            array.put(value);
        }
        return array;
    }

    /**
     * A null value goes to JSONObject.put, which removes any existing mapping for key instead of
     * writing null.
     */
    public static void putString(JSONObject json, String key, String value) {
        set(json, key, value);
    }

    public static void putOptString(JSONObject json, String key, String value) {
        setOptional(json, key, value);
    }

    public static void putOptionalString(JSONObject json, String key, String value) {
        setOptional(json, key, value);
    }

    public static void putNonNullString(JSONObject json, String key, String value) {
        setOptional(json, key, value);
    }

    public static void putRequiredString(JSONObject json, String key, String value) {
        setRequired(json, key, value);
    }

    public static void putStringOrNull(JSONObject json, String key, String value) {
        setOrNull(json, key, value);
    }

    public static void putNullableString(JSONObject json, String key, String value) {
        setOrNull(json, key, value);
    }

    public static void putInt(JSONObject json, String key, Integer value) {
        set(json, key, value);
    }

    public static void putInteger(JSONObject json, String key, Integer value) {
        set(json, key, value);
    }

    public static void putOptInt(JSONObject json, String key, Integer value) {
        setOptional(json, key, value);
    }

    public static void putOptionalInteger(JSONObject json, String key, Integer value) {
        setOptional(json, key, value);
    }

    public static void putIntegerOrNull(JSONObject json, String key, Integer value) {
        setOrNull(json, key, value);
    }

    public static void putNullableInteger(JSONObject json, String key, Integer value) {
        setOrNull(json, key, value);
    }

    public static void putBoolean(JSONObject json, String key, Boolean value) {
        set(json, key, value);
    }

    public static void putOptBoolean(JSONObject json, String key, Boolean value) {
        setOptional(json, key, value);
    }

    public static void putNonNullBoolean(JSONObject json, String key, Boolean value) {
        setOptional(json, key, value);
    }

    /**
     * A NaN or infinite Double makes put throw, and set turns that into an
     * IllegalArgumentException.
     */
    public static void putDouble(JSONObject json, String key, Double value) {
        set(json, key, value);
    }

    public static void putJsonObject(JSONObject json, String key, JSONObject value) {
        set(json, key, value);
    }

    public static void putOptJSONObject(JSONObject json, String key, JSONObject value) {
        setOptional(json, key, value);
    }

    public static void putArray(JSONObject json, String key, JSONArray value) {
        set(json, key, value);
    }

    public static void putJsonArray(JSONObject json, String key, JSONArray value) {
        set(json, key, value);
    }

    public static void putOptJSONArray(JSONObject json, String key, JSONArray value) {
        setOptional(json, key, value);
    }

    public static void putOptionalJsonArray(JSONObject json, String key, JSONArray value) {
        setOptional(json, key, value);
    }

    /**
     * A null array becomes a null value here, which removes the key the same way putString does.
     */
    public static void putStringArray(JSONObject json, String key, String[] value) {
        set(json, key, array(value));
    }

    public static void putOptStringArray(JSONObject json, String key, String[] value) {
        setOptional(json, key, array(value));
    }

    public static void putOptionalStringArray(JSONObject json, String key, String[] value) {
        setOptional(json, key, array(value));
    }

    /**
     * array(null) returns null, so a null array is rejected with the key named in the message.
     */
    public static void putRequiredStringArray(JSONObject json, String key, String[] value) {
        setRequired(json, key, array(value));
    }

    // ---------------------------------------------------------------- writing a JSONArray (request parameters)

    public static void add(JSONArray array, Object value) {
        // Appends to the end of the array; request parameters therefore keep the order in which
        // they are added.
        array.put(value);
    }

    public static void append(JSONArray array, Object value) {
        array.put(value);
    }

    public static void put(JSONArray array, Object value) {
        array.put(value);
    }

    public static void addJson(JSONArray array, JSONObject value) {
        array.put(value);
    }

    public static void addObject(JSONArray array, JSONObject value) {
        array.put(value);
    }

    public static void addArray(JSONArray array, JSONArray value) {
        array.put(value);
    }

    public static void addString(JSONArray array, String value) {
        array.put(value);
    }

    /** Each element becomes its own entry of the array; a null list adds nothing. */
    public static void addAll(JSONArray array, List<JSONObject> values) {
        if (values != null) {
            for (JSONObject value : values) {
                array.put(value);
            }
        }
    }

    // ---------------------------------------------------------------- lists through a serializer

    public static <T> List<T> parseList(JSONArray array, JsonSerializer<T> serializer) {
        // A null array gives null, not an empty list, so callers can tell an absent array from an
        // empty one.
        if (array == null) {
            return null;
        }
        List<T> result = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object reaches the serializer as null, and whatever it
            // returns is still added, keeping list positions aligned with the array.
            result.add(serializer.fromJson(getObject(array, i)));
        }
        return result;
    }

    /** Parses the text of a JSON array; text that is null or no array gives null. */
    public static <T> List<T> parseList(String text, JsonSerializer<T> serializer) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed text, or text that is not an array, makes the JSONArray constructor throw
            // JSONException, which becomes null here.
            return parseList(new JSONArray(text), serializer);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(JSONArray array, JsonSerializer<T> serializer) {
        return parseList(array, serializer);
    }

    public static <T> List<T> toList(JSONArray array, JsonSerializer<T> serializer) {
        return parseList(array, serializer);
    }

    public static <T> List<JSONObject> toJsonList(T[] values, JsonSerializer<T> serializer) {
        if (values == null) {
            return null;
        }
        List<JSONObject> result = new ArrayList<JSONObject>(values.length);
        for (T value : values) {
            // One JSON object per input element, in the same order; null elements are handed to
            // the serializer as they are.
            result.add(serializer.toJson(value));
        }
        return result;
    }

    public static <T> List<JSONObject> serializeAll(T[] values, JsonSerializer<T> serializer) {
        return toJsonList(values, serializer);
    }

    public static <T> JSONArray toJsonArray(T[] values, JsonSerializer<T> serializer) {
        if (values == null) {
            // A null input gives null; otherwise each serialized element is appended in order, so
            // three inputs give a three-element array.
            return null;
        }
        JSONArray array = new JSONArray();
        for (T value : values) {
            array.put(serializer.toJson(value));
        }
        return array;
    }

    public static <T> JSONArray toJsonArray(List<T> values, JsonSerializer<T> serializer) {
        // List form of the same conversion; a null list gives null, and an empty list gives an
        // empty array.
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T value : values) {
            array.put(serializer.toJson(value));
        }
        return array;
    }
}

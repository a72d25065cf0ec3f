package jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the fields of JSON objects for the {@link JsonSerializer2} implementations. An
 * "optional" value is null when the key is missing or JSON null, and is not written when null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getOptionalString(JSONObject root, String key) {
        return root.isNull(key) ? null : root.optString(key);
    }

    public static Integer getOptionalInteger(JSONObject root, String key) {
        return root.isNull(key) ? null : Integer.valueOf(root.optInt(key));
    }

    public static String getString(JSONObject root, String key, String defaultValue) {
        return root.isNull(key) ? defaultValue : root.optString(key, defaultValue);
    }

    public static int getInteger(JSONObject root, String key, int defaultValue) {
        return root.optInt(key, defaultValue);
    }

    public static void putOptionalString(JSONObject root, String key, String value) {
        if (value != null) {
            put(root, key, value);
        }
    }

    public static void putOptionalInteger(JSONObject root, String key, Integer value) {
        if (value != null) {
            put(root, key, value);
        }
    }

    public static void putString(JSONObject root, String key, String value) {
        put(root, key, value == null ? JSONObject.NULL : value);
    }

    public static void putInteger(JSONObject root, String key, int value) {
        put(root, key, Integer.valueOf(value));
    }

    private static void put(JSONObject root, String key, Object value) {
        try {
            root.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

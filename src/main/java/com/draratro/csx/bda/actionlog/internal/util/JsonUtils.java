/*
 * Reads typed values from org.json objects, returning a caller-supplied default instead of
 * throwing when a key is missing or its value cannot be coerced.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Boolean getBoolean(@NonNull String key, JSONObject jsonObject, Boolean defaultValue) {
        // Only getBoolean and getJsonObject accept a null object; the other getters would throw
        // NullPointerException when given one.
        if (jsonObject != null) {
            try {
                return jsonObject.getBoolean(key);
            } catch (JSONException e) {
                // falls back to the default value
            }
        }
        return defaultValue;
    }

    public static Integer getInteger(@NonNull String key, @NonNull JSONObject jsonObject, Integer defaultValue) {
        try {
            // org.json coerces where it can, e.g. the string "42" or the number 42.9 both yield
            // 42; only missing keys or uncoercible values fall back to the default.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJsonObject(@NonNull String key, JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONObject result = null;
        try {
            result = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            // missing or not an object: null is returned
        }
        return result;
    }

    public static Long getLong(@NonNull String key, @NonNull JSONObject jsonObject, Long defaultValue) {
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(@NonNull String key, @NonNull JSONObject jsonObject, String defaultValue) {
        try {
            // Non-string values come back as their text, e.g. 5 becomes "5", rather than the
            // default.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}

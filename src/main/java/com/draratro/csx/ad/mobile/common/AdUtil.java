/*
 * Validates identifier formats and converts Maps, Lists and network parameter objects into
 * org.json values. toJsonValue picks a converter by runtime type, and each converter calls back
 * into toJsonValue for its elements, so nested structures become nested JSON. Values of
 * unsupported types become JSONObject.NULL instead of failing. Errors are wrapped in AdException,
 * and a failure deep in a nested structure is wrapped again at each enclosing level.
 */
package com.draratro.csx.ad.mobile.common;

import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.mobile.param.AdNetworkParams.AbstractAdNetworkParams;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtil
{
    /**
     * Exactly 16 uppercase hex characters; "0123456789ABCDEF" matches, but lowercase hex does not.
     */
    private static final String ENTITY_ID_PATTERN  = "^[0-9A-F]{16}$";

    private static final String WINDOW_ID_PATTERN  = "^[0-9A-Z]{10}$";

    private static final String LANG_CODE_PATTERN  = "^[a-z]{2}$";

    private static final String COUNTRY_CODE_PATTERN = "^[A-Z]{2}$";

    /**
     * Counted in Java chars.
     */
    private static final int    MAX_UNIQUE_ID_LENGTH = 64;

    /**
     * to json value.
     *
     * @param value
     * @return primitive value, JSONObject, JSONArray or JSONObject.NULL.
     * @throws AdException
     */
    private static Object toJsonValue(Object value) throws AdException {
        Object ret = null;

        if (value != null) {
            // Checked in this order, so a value that is both a Map and a List would be treated as
            // a Map.
            if ((value instanceof Map<?, ?>)) {
                ret = mapToJsonObject((Map<?, ?>) value);
            } else if ((value instanceof List<?>)) {
                ret = listToJsonObject((List<?>) value);
            } else if (value instanceof AbstractAdNetworkParams) {
                ret = adNetworkParamsToJsonObject((AbstractAdNetworkParams) value);
            } else if (isPrimitiveValue(value))
                ret = value;
        }
        // Null and unsupported types such as Float, Short or Date become JSONObject.NULL, so the
        // key is kept with a JSON null value.
        return ret == null ? JSONObject.NULL : ret;
    }

    private static JSONObject adNetworkParamsToJsonObject(AbstractAdNetworkParams obj) throws AdException{
        JSONObject json = null;
        if (obj != null) {
            json = new JSONObject();
            try {
                // Reads only the runtime class's own fields, not inherited ones, and field order
                // is not guaranteed.
                for (Field field : obj.getClass().getDeclaredFields()) {
                    // Skips names containing '$', which Java gives to synthetic fields such as an
                    // inner class's reference to its enclosing instance; without this the outer
                    // object would be serialized too.
                    if (!field.getName().contains("$")) {
                        boolean accessible = false;
                        try {
                            accessible = field.isAccessible();
                            field.setAccessible(true);
                            json.put(field.getName(), toJsonValue(field.get(obj)));
                        } finally {
                            // Restores the original accessibility in finally, even when reading or
                            // putting the field throws.
                            field.setAccessible(accessible);
                        }
                    }
                }
            } catch (Exception e) {
                throw new AdException("adNetworkParamsToJsonObject failure. " + e.getMessage());
            }
        }
        return json;
    }

    private static boolean isPrimitiveValue(Object value) {
        // Only these five boxed types pass through unchanged; 1.5f, for example, is not a Double
        // and becomes NULL.
        return ((value instanceof String)) || ((value instanceof Integer)) || ((value instanceof Double)) || ((value instanceof Long)) || ((value instanceof Boolean));
    }

    /**
     * check country format.
     *
     * @return true : valid / false : invalid
     */
    public static boolean checkCountryCode(String countryCode) {
        // A null country counts as valid, so it is optional, unlike entityId and windowId.
        boolean ret = true;
        if (countryCode != null) {
            // matches requires the whole string to fit: "JP" passes, while "jp" and "JPN" fail.
            ret = countryCode.matches(COUNTRY_CODE_PATTERN);
        }
        return ret;
    }

    /**
     * check entityId format.
     *
     * @return true : valid / false : invalid
     */
    public static boolean checkEntityId(String entityId) {
        if (entityId == null) {
            return false;
        }
        return entityId.matches(ENTITY_ID_PATTERN);
    }

    /**
     * check language format.
     *
     * @return true : valid / false : invalid
     */
    public static boolean checkLangCode(String langCode) {
        boolean ret = true;
        if (langCode != null) {
            ret = langCode.matches(LANG_CODE_PATTERN);
        }
        return ret;
    }

    /**
     * check uniqueId length.
     *
     * @return uniqueId : valid / null : invalid
     */
    public static String checkUniqueId(String uniqueId) {
        // A 64-char ID is kept, a 65-char one becomes null, and null passes through.
        if (uniqueId != null && uniqueId.length() > MAX_UNIQUE_ID_LENGTH) {
            return null;
        }
        return uniqueId;
    }

    /**
     * check windowId format.
     *
     * @return true : valid / false : invalid
     */
    public static boolean checkWindowId(String windowId) {
        if (windowId == null) {
            return false;
        }
        return windowId.matches(WINDOW_ID_PATTERN);
    }

    /**
     * Returns null rather than an empty array for a null list; an empty list gives an empty array.
     */
    public static JSONArray listToJsonObject(List<?> list) throws AdException {
        JSONArray json = null;
        if (list != null) {
            json = new JSONArray();
            try {
                for (Object value : list) {
                    json.put(toJsonValue(value));
                }
            } catch (Exception e) {
                throw new AdException("listToJsonObject failure.\n cause : " + e.getMessage());
            }
        }
        return json;
    }

    /**
     * transform map data to a JSONObject.
     *
     * @param map
     * @return JSONObject of map data.
     * @throws AdException
     */
    public static JSONObject mapToJsonObject(Map<?, ?> map) throws AdException {
        JSONObject json = null;
        if (map != null) {
            json = new JSONObject();
            try {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    // Entries with null keys are dropped silently; other keys are stringified, so
                    // two keys with the same toString collide and the entry iterated last wins.
                    if (key != null) {
                        Object value = entry.getValue();
                        json.put(key.toString(), toJsonValue(value));
                    }
                }
            } catch (Exception e) {
                throw new AdException("mapToJsonObject failure.\n cause : " + e.getMessage());
            }
        }
        return json;
    }
}

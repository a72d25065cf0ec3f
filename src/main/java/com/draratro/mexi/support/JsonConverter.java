/*
 * Converts between objects of type T and org.json values. Each subclass supplies toJson and
 * fromJson for a single object, and the final array methods run those over every element in order,
 * so subclasses only write per-object code. The protected put helpers store one boxed value or
 * array under a key. They either reject null with an IllegalArgumentException that names the key,
 * or leave the key out entirely.
 */
package com.draratro.mexi.support;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Support class for JSON-object conversion.
 */
public abstract class JsonConverter<T> {
    /**
     * Builds the JSON form of one object. The subclasses shown return null for a null argument and
     * throw IllegalArgumentException when a required field is null.
     */
    public abstract JSONObject toJson(T obj);

    /**
     * Reverse of toJson. The subclasses shown return null for null input and otherwise build a new
     * instance field by field.
     */
    public abstract T fromJson(JSONObject json);

    /**
     * A null array gives null, not an empty JSONArray, while an empty array gives an empty
     * JSONArray. Element order is kept, so index i of the result comes from ary[i].
     */
    public final JSONArray toJsonArray(T[] ary) {
        if (ary == null) {
            return null;
        } else {
            final JSONArray result = new JSONArray();
            for (T t : ary) {
                // Each element goes through the subclass's toJson, so a required field missing in
                // any one element throws and aborts the whole array.
                JsonUtil.put(result, toJson(t));
            }
            return result;
        }
    }

    /**
     * Returns a List rather than T[] because Java cannot create an array of a type parameter here,
     * so callers convert with toArray(new X[0]). Null input gives null, and an empty array gives
     * an empty list.
     */
    public final List<T> fromJsonArray(JSONArray obj) {
        if (obj == null) {
            return null;
        } else {
            final List<T> result = new ArrayList<T>();
            for (int i = 0; i < obj.length(); i++) {
                // Reads each slot as an object through JsonUtil and hands it to the subclass's
                // fromJson, so a three-entry array yields a three-element list in the same order.
                result.add(fromJson(JsonUtil.getObject(obj, i)));
            }
            return result;
        }
    }

    /**
     * Each required variant throws IllegalArgumentException with the message "<key> is required"
     * before anything is written, so json is left unchanged on failure.
     */
    protected static final void putRequired(JSONObject json, String key, Integer value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        // The null check above is what keeps intValue from throwing NullPointerException during
        // unboxing.
        JsonUtil.put(json, key, value.intValue());
    }

    /**
     * Each optional variant returns silently on null, so the key is absent from the output rather
     * than present with a null value.
     */
    protected static final void putOptional(JSONObject json, String key, Integer value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value.intValue());
    }

    protected static final void putRequired(JSONObject json, String key, Double value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value.doubleValue());
    }

    protected static final void putOptional(JSONObject json, String key, Double value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value.doubleValue());
    }

    protected static final void putRequired(JSONObject json, String key, Boolean value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value.booleanValue());
    }

    protected static final void putOptional(JSONObject json, String key, Boolean value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value.booleanValue());
    }

    protected static final void putRequired(JSONObject json, String key, String value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, String value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, JSONObject value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, JSONObject value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, int[] value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, int[] value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, double[] value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }

        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, double[] value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, String[] value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, String[] value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, boolean[] value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, boolean[] value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putRequired(JSONObject json, String key, JSONArray value) {
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        JsonUtil.put(json, key, value);
    }

    protected static final void putOptional(JSONObject json, String key, JSONArray value) {
        if (value == null) {
            return;
        }
        JsonUtil.put(json, key, value);
    }
}

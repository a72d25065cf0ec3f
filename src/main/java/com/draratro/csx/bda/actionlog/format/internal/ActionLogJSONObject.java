/*
 * A JSONObject subtype whose put converts each value through toJson, so action log objects, maps
 * and lists are stored as nested JSON objects and arrays. convertActionLogJsonObject and toJson
 * recurse through each other: maps and action log objects become ActionLogJSONObject instances,
 * lists become JSONArray, and other values pass through unchanged. cloneObject copies the current
 * top-level keys into a new instance.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ActionLog}生成用JSONObject
 */
public final class ActionLogJSONObject extends JSONObject {

    public ActionLogJSONObject() {
        super();
    }

    @SuppressWarnings({"all", "deprecation"})
    public ActionLogJSONObject(ActionLogJSONObject jsonObject, String[] names) throws JSONException {
        super(jsonObject, names);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionLogJSONObject put(String name, Object value) throws JSONException {
        // Converted values are JSONObject or JSONArray, which toJson returns unchanged, so values
        // already converted by convertActionLogJsonObject pass through this second conversion
        // without change.
        return (ActionLogJSONObject) super.put(name, toJson(value));
    }

    /**
     * {@link ActionLog}をJSONオブジェクトにします。
     *
     * @param map 変換対象のActionLog
     * @return 変換済みのActionLogJSONObject
     * @throws JSONException 変換に失敗した場合
     */
    public static ActionLogJSONObject convertActionLogJsonObject(Map<String, Object> map) throws JSONException {

        ActionLogJSONObject entries = new ActionLogJSONObject();
        // A null map yields an empty object rather than an error, and each key is turned into a
        // name with String.valueOf.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                entries.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
        }
        return entries;
    }

    public static Object toJson(Object target) throws JSONException {
        if (target instanceof ActionLogObject) {
            return convertActionLogJsonObject(((ActionLogObject) target).getFieldValue());
        }
        else if (target instanceof Map<?, ?>) {
            return convertActionLogJsonObject((Map<String, Object>) target);
        }
        else if (target instanceof List<?>) {
            // Example: a list [{"a":1}, 2] becomes a JSONArray holding the object {"a":1} and the
            // number 2; nested lists are converted the same way.
            JSONArray array = new JSONArray();
            // noinspection unchecked
            for (Object o : (List<Object>) target) {
                array.put(toJson(o));
            }
            return array;
        }
        return target;
    }

    /**
     * 本オブジェクトのクローンを作成します。
     *
     * @return クローンしたオブジェクト
     * @throws JSONException
     */
    @SuppressWarnings("all")
    public ActionLogJSONObject cloneObject() throws JSONException {

        // Key names are collected first because the superclass constructor used below takes an
        // explicit array of names to copy.
        Iterator<String> iterator = keys();
        ArrayList<String> list = new ArrayList<String>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        return new ActionLogJSONObject(this, list.toArray(new String[list.size()]));
    }
}

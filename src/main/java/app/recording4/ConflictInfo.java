/*
 * Models a recording conflict result: an annotation plus an array of ConflictItem entries. A
 * shared converter instance turns it into JSON and back. The converter passes each array element
 * to ConflictItem's own converter, in both directions.
 */
package app.recording4;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * Both fields are reference types, so either one may be null on an instance built in code rather
 * than parsed.
 */
public class ConflictInfo {
    public static class ConflictInfoJsonConverter implements JsonSerializer2<ConflictInfo> {

        public static final ConflictInfoJsonConverter INSTANCE = new ConflictInfoJsonConverter();

        @Override
        public ConflictInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;

            ConflictInfo conflictInfo = new ConflictInfo();
            // A missing conflict key gives getArray a null fallback. conflicts is set to null, not
            // to an empty array, whenever parseList returns null.
            conflictInfo.annotation = JsonUtils.getInteger(jsonObject, "annotation", 0);
            List<ConflictItem> conflict = JsonUtils.parseList(JsonUtils.getArray(jsonObject, "conflict", null), ConflictItem.ConflictItemJsonConverter.INSTANCE);
            conflictInfo.conflicts = (conflict != null) ? conflict.toArray(new ConflictItem[conflict.size()]) : null;

            return conflictInfo;
        }

        @Override
        public JSONObject toJson(ConflictInfo conflictInfo) {
            // Null input gives null output. The conflict array is built element by element through
            // ConflictItem's converter.
            if (conflictInfo == null) return null;

            JSONObject jsonObject = new JSONObject();

            JsonUtils.putOptionalInteger(jsonObject, "annotation", conflictInfo.annotation);
            JsonUtils.putArray(jsonObject, "conflict", JsonUtils.toJsonArray(conflictInfo.conflicts, ConflictItem.ConflictItemJsonConverter.INSTANCE));

            return jsonObject;
        }
    }

    /**
     * Result annotation. (Default 0)
     */
    public Integer annotation;

    /**
     * Recording conflict information
     */
    public ConflictItem[] conflicts;
}

/*
 * Represents a recording request and converts it to and from JSON through the shared
 * IxriVanAdapter instance. On read, missing keys get these fallbacks: type "recording", title "",
 * repeatType "1", quality "DR", duration 0 and eventId null. uri and startDateTime get no
 * fallback.
 */
package app.model3;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class Recording {
    public String type;
    public String uri;
    public String title;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;
    public String quality;
    public String eventId;

    public static class IxriVanAdapter implements JsonSerializer2<Recording> {
        public static final IxriVanAdapter INSTANCE = new IxriVanAdapter();

        @Override
        public Recording fromJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            Recording recording = new Recording();
            recording.type = JsonUtils.getStringOrDefault(jsonObject, "type", "recording");
            // uri and startDateTime are read with getString, which takes no fallback. toJson
            // writes these same two fields with putNullableString, while every other string uses
            // putString. Changing the read or write call for one of them alone can alter how these
            // keys round-trip.
            recording.uri = JsonUtils.getString(jsonObject, "uri");
            recording.title = JsonUtils.getStringOrDefault(jsonObject, "title", "");
            recording.startDateTime = JsonUtils.getString(jsonObject, "startDateTime");
            recording.durationSec = JsonUtils.getIntOrDefault(jsonObject, "durationSec", 0);
            recording.repeatType = JsonUtils.getStringOrDefault(jsonObject, "repeatType", "1");
            recording.quality = JsonUtils.getStringOrDefault(jsonObject, "quality", "DR");
            recording.eventId = JsonUtils.getStringOrDefault(jsonObject, "eventId", null);
            return recording;
        }

        @Override
        public JSONObject toJson(Recording object) {
            // Null in, null out, so a caller can pass an absent recording straight through without
            // checking it first.
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "type", object.type);
            JsonUtils.putNullableString(json, "uri", object.uri);
            JsonUtils.putString(json, "title", object.title);
            JsonUtils.putNullableString(json, "startDateTime", object.startDateTime);
            JsonUtils.putInteger(json, "durationSec", object.durationSec);
            JsonUtils.putString(json, "repeatType", object.repeatType);
            JsonUtils.putString(json, "quality", object.quality);
            JsonUtils.putString(json, "eventId", object.eventId);
            return json;
        }
    }
}

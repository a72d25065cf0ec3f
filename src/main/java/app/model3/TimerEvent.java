/*
 * Mirrors a timer entry read from JSON. Besides the fields Recording carries, it adds an id, a
 * channel name, an overlap status and a recording status. Ten of the twelve fields are read with
 * getString or getInt and no fallback; quality falls back to "DR" and eventId to null. On write,
 * those same ten use the Nullable put variants and the last two use the plain ones, so the read
 * and write groupings match field for field.
 */
package app.model3;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TimerEvent {
    public String id;
    public String type;
    public String uri;
    public String title;
    public String channelName;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;
    public String overlapStatus;
    public String recordingStatus;
    public String quality;
    public String eventId;

    public static class TimerEventJsonAdapter implements JsonSerializer2<TimerEvent> {
        public static final TimerEventJsonAdapter INSTANCE = new TimerEventJsonAdapter();

        @Override
        public TimerEvent fromJson(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            TimerEvent event = new TimerEvent();
            event.id = JsonUtils.getString(jsonObject, "id");
            event.type = JsonUtils.getString(jsonObject, "type");
            event.uri = JsonUtils.getString(jsonObject, "uri");
            event.title = JsonUtils.getString(jsonObject, "title");
            event.channelName = JsonUtils.getString(jsonObject, "channelName");
            event.startDateTime = JsonUtils.getString(jsonObject, "startDateTime");
            // durationSec uses getInt rather than getIntOrDefault as the other models do, so no 0
            // is supplied here when the key is missing.
            event.durationSec = JsonUtils.getInt(jsonObject, "durationSec");
            event.repeatType = JsonUtils.getString(jsonObject, "repeatType");
            event.overlapStatus = JsonUtils.getString(jsonObject, "overlapStatus");
            event.recordingStatus = JsonUtils.getString(jsonObject, "recordingStatus");
            event.quality = JsonUtils.getStringOrDefault(jsonObject, "quality", "DR");
            event.eventId = JsonUtils.getStringOrDefault(jsonObject, "eventId", null);
            return event;
        }

        @Override
        public JSONObject toJson(TimerEvent object) {
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtils.putNullableString(json, "id", object.id);
            JsonUtils.putNullableString(json, "type", object.type);
            JsonUtils.putNullableString(json, "uri", object.uri);
            JsonUtils.putNullableString(json, "title", object.title);
            JsonUtils.putNullableString(json, "channelName", object.channelName);
            JsonUtils.putNullableString(json, "startDateTime", object.startDateTime);
            JsonUtils.putNullableInteger(json, "durationSec", object.durationSec);
            JsonUtils.putNullableString(json, "repeatType", object.repeatType);
            JsonUtils.putNullableString(json, "overlapStatus", object.overlapStatus);
            JsonUtils.putNullableString(json, "recordingStatus", object.recordingStatus);
            // quality and eventId use the plain put calls. These are the same two fields that get
            // fallbacks in fromJson.
            JsonUtils.putString(json, "quality", object.quality);
            JsonUtils.putString(json, "eventId", object.eventId);
            return json;
        }
    }
}

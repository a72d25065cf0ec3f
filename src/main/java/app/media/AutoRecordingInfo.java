/*
 * Describes an automatic recording by name, source URI, time period and level, and maps it to and
 * from JSON. The period is nested: fromJson takes the "period" sub-object and hands it to
 * TimeRange2's own serializer, and toJson does the reverse, so the period's JSON shape is defined
 * by that serializer, not here. Null input to either method yields null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class AutoRecordingInfo {
    public String autoRecordingName;
    public String sourceUri;
    public TimeRange2 period;
    public String recommendedLevel;

    // Json Serializer
    public static class AutoRecordingInfoJson implements JsonSerializer2<AutoRecordingInfo> {
        /**
         * Shared instance used wherever this type is converted; it keeps no state.
         */
        public static final AutoRecordingInfoJson INSTANCE = new AutoRecordingInfoJson();

        @Override
        public AutoRecordingInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            AutoRecordingInfo object = new AutoRecordingInfo();
            object.autoRecordingName =
                    JsonUtils.optString(json, "autoRecordingName", null);
            object.sourceUri =
                    JsonUtils.optString(json, "sourceUri", null);
            // optJSONObject is given null as its fallback, so when "period" is absent the nested
            // serializer receives null.
            object.period =
                    TimeRange2.TimeRangeJson.INSTANCE.fromJson(
                            JsonUtils.optJSONObject(json, "period", null));
            object.recommendedLevel =
                    JsonUtils.optString(json, "recommendedLevel", null);
            return object;
        }

        @Override
        public JSONObject toJson(AutoRecordingInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "autoRecordingName", object.autoRecordingName);
            JsonUtils.putOptString(json, "sourceUri", object.sourceUri);
            // The period is converted before being stored, so this key holds whatever TimeRange2's
            // toJson returns for the field.
            JsonUtils.putOptJSONObject(json, "period",
                    TimeRange2.TimeRangeJson.INSTANCE.toJson(object.period));
            JsonUtils.putOptString(json, "recommendedLevel", object.recommendedLevel);
            return json;
        }
    }
}

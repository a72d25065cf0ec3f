/*
 * Holds a start time string and a duration in seconds, converted to and from JSON. startTime uses
 * the required get/put calls, while durationSec is optional and falls back to -1 when parsing;
 * null input yields null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TimeInfo {
    public String startTime;
    public Integer durationSec;

    // Json Serializer
    public static class TimeInfoJson implements JsonSerializer2<TimeInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final TimeInfoJson INSTANCE = new TimeInfoJson();

        @Override
        public TimeInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            TimeInfo object = new TimeInfo();
            object.startTime =
                    JsonUtils.getString(json, "startTime");
            // -1 marks an unknown duration, so summing durations without checking would take one
            // second off the total for each missing value.
            object.durationSec =
                    JsonUtils.optInt(json, "durationSec", -1);
            return object;
        }

        @Override
        public JSONObject toJson(TimeInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "startTime", object.startTime);
            JsonUtils.putOptInt(json, "durationSec", object.durationSec);
            return json;
        }
    }
}

/*
 * Pairs a date span (TimeRange) with a time-of-day span (TimeInfo). Its singleton mapper passes
 * each half to that type's mapper under the keys "dateSpan" and "timeSpan". Either half may be
 * absent: a missing key reads as null, and a null half goes to the optional put form.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TimeRange2 {

    public TimeRange dateSpan;
    public TimeInfo timeSpan;

    public static class TimeRangeJson implements JsonSerializer2<TimeRange2> {

        public static final TimeRangeJson INSTANCE = new TimeRangeJson();

        @Override
        public TimeRange2 fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            TimeRange2 timeRange = new TimeRange2();
            // The two halves are read independently, so a JSON object holding only "timeSpan"
            // yields a null dateSpan.
            timeRange.dateSpan = TimeRange.TimeRangeJsonMapper.INSTANCE.fromJson(JsonUtils.optJSONObject(json, "dateSpan", null));
            timeRange.timeSpan = TimeInfo.TimeInfoJson.INSTANCE.fromJson(JsonUtils.optJSONObject(json, "timeSpan", null));
            return timeRange;
        }

        @Override
        public JSONObject toJson(TimeRange2 timeRange) {
            if (timeRange == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // Writes both halves through the optional object put form, using the same two mappers
            // as fromJson.
            JsonUtils.putOptJSONObject(json, "dateSpan", TimeRange.TimeRangeJsonMapper.INSTANCE.toJson(timeRange.dateSpan));
            JsonUtils.putOptJSONObject(json, "timeSpan", TimeInfo.TimeInfoJson.INSTANCE.toJson(timeRange.timeSpan));
            return json;
        }
    }

}

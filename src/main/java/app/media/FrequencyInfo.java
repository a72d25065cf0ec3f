/*
 * Holds a frequency in hertz with its band and name, and converts it to and from JSON using the
 * same three keys in both directions; null input gives null output.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class FrequencyInfo {
    public Integer freqHz;
    public String band;
    public String name;

    // Json Serializer
    public static class FrequencyInfoJson implements JsonSerializer2<FrequencyInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final FrequencyInfoJson INSTANCE = new FrequencyInfoJson();

        @Override
        public FrequencyInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            FrequencyInfo object = new FrequencyInfo();
            // -1 marks a missing frequency after parsing, and toJson passes that -1 to putOptInt
            // unchanged, so the marker travels on when a parsed object is written back out.
            object.freqHz =
                    JsonUtils.optInt(json, "freqHz", -1);
            object.band =
                    JsonUtils.optString(json, "band", null);
            object.name =
                    JsonUtils.optString(json, "name", null);
            return object;
        }

        @Override
        public JSONObject toJson(FrequencyInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putOptInt(json, "freqHz", object.freqHz);
            JsonUtils.putOptString(json, "band", object.band);
            JsonUtils.putOptString(json, "name", object.name);
            return json;
        }
    }
}

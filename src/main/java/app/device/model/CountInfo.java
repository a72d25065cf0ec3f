/*
 * Wraps a single integer count and converts it to and from a JSONObject under the "count" key.
 */
package app.device.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class CountInfo {
    public Integer count;

    public static class CountInfoJson implements JsonSerializer<CountInfo> {

        public static final CountInfoJson INSTANCE = new CountInfoJson();

        @Override
        public CountInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            CountInfo result = new CountInfo();
            // Unlike the OrDefault readers in the other models, this read has no fallback, so the
            // key is expected to be present; what happens when it is absent is decided by
            // JsonUtils.getInteger.
            result.count = JsonUtils.getInteger(json, "count");

            return result;
        }

        @Override
        public JSONObject toJson(CountInfo data) {
            if (data == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtils.putInteger(json, "count", data.count);
            return json;
        }
    }
}

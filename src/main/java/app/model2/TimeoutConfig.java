/*
 * Wraps one integer timeout value and converts it to and from JSON under the key "timeoutSec"
 * through a shared converter instance.
 */
package app.model2;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class TimeoutConfig {
    /**
     * Boxed Integer, so it can be null, and no range is checked on read or write.
     */
    public Integer timeoutSec;

    public static class TimeoutConfigConverter implements JsonSerializer2<TimeoutConfig> {
        public static final TimeoutConfigConverter INSTANCE = new TimeoutConfigConverter();

        @Override
        public TimeoutConfig fromJson(JSONObject object) {
            TimeoutConfig target = null;
            // A null JSON object returns null rather than an empty config.
            if (null != object) {
                target = new TimeoutConfig();
                target.timeoutSec = JsonUtils.getInteger(object, "timeoutSec");
            }
            return target;
        }

        @Override
        public JSONObject toJson(TimeoutConfig object) {
            JSONObject target = null;
            // Null in gives null out, as in fromJson.
            if (null != object) {
                target = new JSONObject();
                JsonUtils.putInteger(target, "timeoutSec", object.timeoutSec);
            }
            return target;
        }
    }
}

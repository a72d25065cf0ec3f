/*
 * Holds a single control string and converts it to and from a JSON object under the key "control"
 * through the converter's single shared instance.
 */
package app.browser;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ControlInfo {
    public String control;

    public static class ControlInfoConverter implements JsonSerializer2<ControlInfo> {
        public static final ControlInfoConverter INSTANCE = new ControlInfoConverter();

        @Override
        public ControlInfo fromJson(JSONObject object) {
            ControlInfo target = null;

            // A null JSON object yields null rather than an empty ControlInfo, so callers must
            // check the result.
            if (null != object) {
                target = new ControlInfo();
                target.control = JsonUtils.getString(object, "control");
            }

            return target;
        }

        @Override
        public JSONObject toJson(ControlInfo object) {
            JSONObject target = null;

            // Null in gives null out, as in fromJson; the key written here must match the one read
            // there for a round trip.
            if (null != object) {
                target = new JSONObject();

                JsonUtils.putString(target, "control", object.control);
            }

            return target;
        }
    }
}

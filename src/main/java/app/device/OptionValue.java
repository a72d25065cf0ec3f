/*
 * Pairs an option string with a value string and converts the pair to and from an org.json
 * JSONObject under the keys "option" and "value". Both keys go through the required-string helpers
 * getString and putString. The shared serializer INSTANCE keeps no state and maps null to null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class OptionValue {
    public String option;
    public String value;

    public static class OptionValueSerializer implements JsonSerializer2<OptionValue> {
        public static final OptionValueSerializer INSTANCE = new OptionValueSerializer();

        @Override
        public OptionValue fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            OptionValue instance = new OptionValue();
            instance.option = JsonUtils.getString(json, "option");
            instance.value = JsonUtils.getString(json, "value");
            return instance;
        }

        @Override
        public JSONObject toJson(OptionValue instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written under the same keys that fromJson reads.
            JsonUtils.putString(json, "option", instance.option);
            JsonUtils.putString(json, "value", instance.value);
            return json;
        }
    }
}

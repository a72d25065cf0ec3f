/*
 * Holds one name/value string pair and converts it to and from an org.json JSONObject with the
 * keys "name" and "value". Both fields are read with getString and written with putString. The
 * shared, field-less INSTANCE serializer returns null whenever its argument is null.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class NameValue {
    public String name;
    public String value;

    public static class NameValueSerializer implements JsonSerializer2<NameValue> {
        public static final NameValueSerializer INSTANCE = new NameValueSerializer();

        @Override
        public NameValue fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            NameValue instance = new NameValue();
            instance.name = JsonUtils.getString(json, "name");
            instance.value = JsonUtils.getString(json, "value");
            return instance;
        }

        @Override
        public JSONObject toJson(NameValue instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Keys match the ones read in fromJson, so a round trip keeps both strings under the
            // same names.
            JsonUtils.putString(json, "name", instance.name);
            JsonUtils.putString(json, "value", instance.value);
            return json;
        }
    }
}

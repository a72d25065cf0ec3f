/*
 * Pairs a function name with a value and maps it to and from a JSONObject under the keys function
 * and value, through one shared serializer instance that both directions use.
 */
package app.json;

import json.JsonSerializer2;
import json.JsonUtils;

import org.json.JSONObject;

public class FunctionValue {
    public String function;
    public String value;

    public static class FunctionValueSerializer implements JsonSerializer2<FunctionValue> {
        public static final FunctionValueSerializer INSTANCE = new FunctionValueSerializer();

        /**
         * A null JSONObject gives null rather than an empty FunctionValue, and toJson likewise
         * returns null for a null value.
         */
        @Override
        public FunctionValue fromJson(JSONObject json) {
            FunctionValue rv = null;

            if (json != null) {
                rv = new FunctionValue();
                rv.function = JsonUtils.getString(json, "function");
                rv.value = JsonUtils.getString(json, "value");
            }
            return rv;
        }

        @Override
        public JSONObject toJson(FunctionValue value) {
            JSONObject rv = null;

            if (value != null) {
                rv = new JSONObject();
                JsonUtils.putString(rv, "function", value.function);
                JsonUtils.putString(rv, "value", value.value);
            }
            return rv;
        }
    }
}

/*
 * Holds a source with its type and target, and maps them to and from a JSONObject through a
 * stateless shared serializer instance. The source key is read and written as required, and type
 * and target as optional.
 */
package app.device.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class SourceInfo {
    public String source;
    public String type;
    public String target;

    public static class SourceInfoJson implements JsonSerializer<SourceInfo> {

        public static final SourceInfoJson INSTANCE = new SourceInfoJson();

        @Override
        public SourceInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            SourceInfo result = new SourceInfo();
            result.source = JsonUtils.getString(json, "source");
            // Missing type and target read as empty strings, not null, while toJson writes null
            // for null fields. So the two directions treat absent values differently.
            result.type = JsonUtils.getStringOrDefault(json, "type", "");
            result.target = JsonUtils.getStringOrDefault(json, "target", "");

            return result;
        }

        @Override
        public JSONObject toJson(SourceInfo data) {
            if (data == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "source", data.source);
            // type と target はnullの場合もある
            JsonUtils.putStringOrNull(json, "type", data.type);
            JsonUtils.putStringOrNull(json, "target", data.target);
            return json;
        }
    }
}

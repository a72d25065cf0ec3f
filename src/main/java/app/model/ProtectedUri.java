/*
 * Pairs a uri with a protection flag and converts the pair to and from JSON under "uri" and
 * "isProtected". Both fields are read with get* helpers and no defaults. The shared INSTANCE
 * returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class ProtectedUri {


    public String uri;
    public Boolean isProtected;

    public static class ProtectedUriSerializer implements JsonSerializer<ProtectedUri> {
        public static final ProtectedUriSerializer INSTANCE = new ProtectedUriSerializer();

        @Override
        public ProtectedUri fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            ProtectedUri item = new ProtectedUri();
            item.uri = JsonUtils.getString(jsonObject, "uri");
            // The flag is read with getBoolean and no default, unlike ProgramItem, which reads
            // this key with a false default.
            item.isProtected = JsonUtils.getBoolean(jsonObject, "isProtected");

            return item;
        }

        @Override
        public JSONObject toJson(ProtectedUri item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putBoolean(jsonObject, "isProtected", item.isProtected);

            return jsonObject;
        }
    }
}

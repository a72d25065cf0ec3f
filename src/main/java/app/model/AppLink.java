/*
 * Holds a link entry with uri, title, connection flag, label and icon, plus a JSON converter. The
 * nested serializer is a stateless singleton reached through INSTANCE. fromJson and toJson map
 * each field to a JSON key of the same name, and each returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class AppLink {

    public String uri;
    public String title;
    public Boolean connection;
    public String label;
    public String icon;

    /**
     * Keeps no state, so the shared INSTANCE can be reused for every conversion.
     */
    public static class AppLinkSerializer implements JsonSerializer<AppLink> {
        public static final AppLinkSerializer INSTANCE = new AppLinkSerializer();

        @Override
        public AppLink fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            AppLink item = new AppLink();
            // All five fields are read with the get* helpers. None is given a default value here.
            item.uri = JsonUtils.getString(jsonObject, "uri");
            item.title = JsonUtils.getString(jsonObject, "title");
            item.connection = JsonUtils.getBoolean(jsonObject, "connection");
            item.label = JsonUtils.getString(jsonObject, "label");
            item.icon = JsonUtils.getString(jsonObject, "icon");

            return item;
        }

        @Override
        public JSONObject toJson(AppLink item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Writes the same five keys that fromJson reads, so output from toJson uses the names
            // that fromJson expects.
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putString(jsonObject, "title", item.title);
            JsonUtils.putBoolean(jsonObject, "connection", item.connection);
            JsonUtils.putString(jsonObject, "label", item.label);
            JsonUtils.putString(jsonObject, "icon", item.icon);

            return jsonObject;
        }
    }
}

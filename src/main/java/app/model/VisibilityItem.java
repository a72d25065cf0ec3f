/*
 * Holds a uri with three visibility strings and converts them to and from JSON under keys matching
 * the field names. Only uri is read without a default. The visibility fields default to "". The
 * shared INSTANCE serializer returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class VisibilityItem {

    public String uri;
    public String epgVisibility;

    public String channelSurfingVisibility;
    public String visibility;

    public static class VisibilityItemSerializer implements JsonSerializer<VisibilityItem> {
        public static final VisibilityItemSerializer INSTANCE = new VisibilityItemSerializer();

        @Override
        public VisibilityItem fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            VisibilityItem item = new VisibilityItem();
            // uri is the one field read with getString and no default.
            item.uri = JsonUtils.getString(jsonObject, "uri");
            // Each missing visibility key becomes an empty string. For example, {"uri":"u"} gives
            // three empty visibility values.
            item.epgVisibility = JsonUtils.optString(jsonObject, "epgVisibility", "");

            item.channelSurfingVisibility = JsonUtils.optString(jsonObject, "channelSurfingVisibility", "");
            item.visibility = JsonUtils.optString(jsonObject, "visibility", "");

            return item;
        }

        @Override
        public JSONObject toJson(VisibilityItem item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // uri uses the plain put helper, and the visibility fields use putOptString, mirroring
            // the reads above.
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putOptString(jsonObject, "epgVisibility", item.epgVisibility);

            JsonUtils.putOptString(jsonObject, "channelSurfingVisibility", item.channelSurfingVisibility);
            JsonUtils.putOptString(jsonObject, "visibility", item.visibility);

            return jsonObject;
        }
    }
}

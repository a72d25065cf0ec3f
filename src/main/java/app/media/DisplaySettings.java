/*
 * Holds three display-related string settings and converts them to and from JSON. Unlike most
 * sibling types, fromJson gives every key a non-null fallback; null input to either method still
 * returns null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class DisplaySettings {
    public String epg;
    public String channelSurfing;
    public String visibility;

    // Json Serializer
    public static class DisplaySettingsJson implements JsonSerializer2<DisplaySettings> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final DisplaySettingsJson INSTANCE = new DisplaySettingsJson();

        @Override
        public DisplaySettings fromJson(JSONObject json) {
            if (json == null)
                return null;
            DisplaySettings object = new DisplaySettings();
            // Fallbacks are "auto" for epg and "visible" for the other two, so an empty JSON
            // object parses to epg "auto", channelSurfing "visible" and visibility "visible".
            object.epg =
                    JsonUtils.optString(json, "epg", "auto");
            object.channelSurfing =
                    JsonUtils.optString(json, "channelSurfing", "visible");
            object.visibility =
                    JsonUtils.optString(json, "visibility", "visible");
            return object;
        }

        @Override
        public JSONObject toJson(DisplaySettings object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "epg", object.epg);
            JsonUtils.putOptString(json, "channelSurfing", object.channelSurfing);
            JsonUtils.putOptString(json, "visibility", object.visibility);
            return json;
        }
    }
}

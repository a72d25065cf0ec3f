/*
 * Describes one subtitle track and converts it to and from JSON with the same four keys in both
 * directions; null input gives null output.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class SubtitleInfo {
    public String language;
    public String title;
    public Integer subtitleIndex;
    public String isSelected;

    // Json Serializer
    public static class SubtitleInfoJson implements JsonSerializer2<SubtitleInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final SubtitleInfoJson INSTANCE = new SubtitleInfoJson();

        @Override
        public SubtitleInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            SubtitleInfo object = new SubtitleInfo();
            // language and title fall back to an empty string, while isSelected below falls back
            // to null.
            object.language =
                    JsonUtils.optString(json, "language", "");
            object.title =
                    JsonUtils.optString(json, "title", "");
            // The index falls back to 0, not -1 as the audio and video indices do, so a parsed
            // index of 0 cannot be told apart from a missing one.
            object.subtitleIndex =
                    JsonUtils.optInt(json, "subtitleIndex", 0);
            object.isSelected =
                    JsonUtils.optString(json, "isSelected", null);
            return object;
        }

        @Override
        public JSONObject toJson(SubtitleInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "language", object.language);
            JsonUtils.putOptString(json, "title", object.title);
            JsonUtils.putOptInt(json, "subtitleIndex", object.subtitleIndex);
            JsonUtils.putOptString(json, "isSelected", object.isSelected);
            return json;
        }
    }
}

/*
 * Describes one video track, with codec, resolution, frame rate, track and angle indices and a
 * selection flag, and converts it to and from JSON with identical keys in both directions. Null
 * input to either method yields null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class VideoInfo {
    public String codec;
    public String resolution;
    public String frameRate;

    /**
     * videoIndex, angleIndex and angleCount all fall back to -1 when parsed, so a parsed
     * angleCount of -1 means no count was given rather than zero angles.
     */
    public Integer videoIndex;
    public Integer angleIndex;
    public Integer angleCount;
    public String isSelected;

    // Json Serializer
    public static class VideoInfoJson implements JsonSerializer2<VideoInfo> {
        /**
         * Shared instance; the serializer keeps no state.
         */
        public static final VideoInfoJson INSTANCE = new VideoInfoJson();

        @Override
        public VideoInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            VideoInfo object = new VideoInfo();
            // codec falls back to an empty string while resolution, frameRate and isSelected fall
            // back to null, so absence looks different depending on the field.
            object.codec =
                    JsonUtils.optString(json, "codec", "");
            object.resolution =
                    JsonUtils.optString(json, "resolution", null);
            object.frameRate =
                    JsonUtils.optString(json, "frameRate", null);
            object.videoIndex =
                    JsonUtils.optInt(json, "videoIndex", -1);
            object.angleIndex =
                    JsonUtils.optInt(json, "angleIndex", -1);
            object.angleCount =
                    JsonUtils.optInt(json, "angleCount", -1);
            object.isSelected =
                    JsonUtils.optString(json, "isSelected", null);
            return object;
        }

        @Override
        public JSONObject toJson(VideoInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "codec", object.codec);
            JsonUtils.putOptString(json, "resolution", object.resolution);
            JsonUtils.putOptString(json, "frameRate", object.frameRate);
            // The -1 fallbacks from fromJson reach putOptInt unchanged when a parsed object is
            // written back.
            JsonUtils.putOptInt(json, "videoIndex", object.videoIndex);
            JsonUtils.putOptInt(json, "angleIndex", object.angleIndex);
            JsonUtils.putOptInt(json, "angleCount", object.angleCount);
            JsonUtils.putOptString(json, "isSelected", object.isSelected);
            return json;
        }
    }
}

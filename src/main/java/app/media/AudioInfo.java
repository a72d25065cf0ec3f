/*
 * Holds the properties of one audio track as strings plus an integer index, and converts them to
 * and from an org.json JSONObject through the nested serializer. fromJson and toJson use the same
 * eleven keys, so what toJson writes can be read back by fromJson. Both methods return null when
 * given null instead of building an empty result.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class AudioInfo {
    public String codec;
    public String format;
    public String frequency;
    public String bitrate;
    public String channel;
    public String quantifyingBitNum;

    /**
     * fromJson sets this to -1 when JsonUtils.optInt falls back to its default, so a parsed object
     * carries -1 rather than null for an absent index.
     */
    public Integer audioIndex;
    public String language;
    public String mode;
    public String isSelected;
    public String isHiRes;

    // Json Serializer
    public static class AudioInfoJson implements JsonSerializer2<AudioInfo> {
        /**
         * Shared instance; the serializer has no fields, so one instance can serve every caller.
         */
        public static final AudioInfoJson INSTANCE = new AudioInfoJson();

        @Override
        public AudioInfo fromJson(JSONObject json) {
            if (json == null)
                return null;
            AudioInfo object = new AudioInfo();
            // The fallbacks are not uniform: codec, frequency and channel fall back to an empty
            // string while the other text keys fall back to null, so a missing codec reads as ""
            // but a missing format reads as null.
            object.codec =
                    JsonUtils.optString(json, "codec", "");
            object.format =
                    JsonUtils.optString(json, "format", null);
            object.frequency =
                    JsonUtils.optString(json, "frequency", "");
            object.bitrate =
                    JsonUtils.optString(json, "bitrate", null);
            object.channel =
                    JsonUtils.optString(json, "channel", "");
            object.quantifyingBitNum =
                    JsonUtils.optString(json, "quantifyingBitNum", null);
            object.audioIndex =
                    JsonUtils.optInt(json, "audioIndex", -1);
            object.language =
                    JsonUtils.optString(json, "language", null);
            object.mode =
                    JsonUtils.optString(json, "mode", null);
            object.isSelected =
                    JsonUtils.optString(json, "isSelected", null);
            object.isHiRes =
                    JsonUtils.optString(json, "isHiRes", null);
            return object;
        }

        @Override
        public JSONObject toJson(AudioInfo object) {
            if (object == null)
                return null;
            JSONObject json = new JSONObject();
            // Every field goes out through the putOpt variants, mirroring the opt reads in
            // fromJson key for key.
            JsonUtils.putOptString(json, "codec", object.codec);
            JsonUtils.putOptString(json, "format", object.format);
            JsonUtils.putOptString(json, "frequency", object.frequency);
            JsonUtils.putOptString(json, "bitrate", object.bitrate);
            JsonUtils.putOptString(json, "channel", object.channel);
            JsonUtils.putOptString(json, "quantifyingBitNum", object.quantifyingBitNum);
            JsonUtils.putOptInt(json, "audioIndex", object.audioIndex);
            JsonUtils.putOptString(json, "language", object.language);
            JsonUtils.putOptString(json, "mode", object.mode);
            JsonUtils.putOptString(json, "isSelected", object.isSelected);
            JsonUtils.putOptString(json, "isHiRes", object.isHiRes);
            return json;
        }
    }
}

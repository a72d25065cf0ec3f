/*
 * Converts a recording entry with no id to and from JSON. Several fields are read with fallbacks,
 * so a parsed item always has type, title, duration, repeatType and quality filled in even when
 * those keys are absent.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class RecordingItem
{
    /**
     * Parsing fills this in with "recording" when the key is missing.
     */
    public String type;

    public String uri;
    public String title;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;

    public String quality;


    public static class RecordingItemSerializer implements JsonSerializer2<RecordingItem>
    {
        /**
         * The serializer has no fields, so one shared instance is used.
         */
        public static final RecordingItemSerializer INSTANCE = new RecordingItemSerializer();

        @Override
        public RecordingItem fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            RecordingItem recordingItem = new RecordingItem();

            // Fallbacks: type becomes "recording" and title an empty string, while uri stays
            // optional.
            recordingItem.type            = JsonUtils.getString(root, "type", "recording");
            recordingItem.uri             = JsonUtils.getOptionalString(root, "uri");
            recordingItem.title           = JsonUtils.getString(root, "title", "");
            recordingItem.startDateTime   = JsonUtils.getOptionalString(root, "startDateTime");
            // Fallbacks: duration becomes 0, repeatType "1" and quality "DR".
            recordingItem.durationSec     = JsonUtils.getInteger(root, "durationSec", 0);
            recordingItem.repeatType      = JsonUtils.getString(root, "repeatType", "1");
            recordingItem.quality         = JsonUtils.getString(root, "quality", "DR");

            return recordingItem;
        }

        @Override
        public JSONObject toJson(RecordingItem recordingItem)
        {
            if (recordingItem == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // Fields that had fallbacks are written with the plain putters, and the rest with the
            // optional writers.
            JsonUtils.putString(root, "type", recordingItem.type);
            JsonUtils.putOptionalString(root, "uri", recordingItem.uri);
            JsonUtils.putString(root, "title", recordingItem.title);
            JsonUtils.putOptionalString(root, "startDateTime", recordingItem.startDateTime);
            JsonUtils.putInteger(root, "durationSec", recordingItem.durationSec);
            JsonUtils.putString(root, "repeatType", recordingItem.repeatType);
            JsonUtils.putString(root, "quality", recordingItem.quality);

            return root;
        }
    }
}

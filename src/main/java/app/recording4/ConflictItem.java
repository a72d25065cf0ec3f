/*
 * Holds one conflicting recording reservation and converts it to and from a JSONObject through a
 * singleton converter. Reading and writing use the same keys. id, title, type, uri, startDateTime,
 * durationSec and overlapStatus are read without a fallback and written with putString or
 * putInteger. dispNum, channelName, repeatType and quality are read with a fallback and written
 * through putOptionalString.
 */
package app.recording4;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ConflictItem {

    public static class ConflictItemJsonConverter implements JsonSerializer2<ConflictItem> {

        public static final ConflictItemJsonConverter INSTANCE = new ConflictItemJsonConverter();

        @Override
        public ConflictItem fromJson(JSONObject jsonObject) {
            // A null object yields null rather than an empty ConflictItem.
            if (jsonObject == null) return null;

            ConflictItem conflictItem = new ConflictItem();

            conflictItem.id = JsonUtils.getString(jsonObject, "id");
            conflictItem.title = JsonUtils.getString(jsonObject, "title");
            conflictItem.type = JsonUtils.getString(jsonObject, "type");
            conflictItem.uri = JsonUtils.getString(jsonObject, "uri");
            // An absent dispNum or channelName becomes null. An absent repeatType becomes "1" and
            // an absent quality becomes "DR". For example, an object with neither key parses to
            // repeatType "1" and quality "DR".
            conflictItem.dispNum = JsonUtils.getString(jsonObject, "dispNum", null);
            conflictItem.channelName = JsonUtils.getString(jsonObject, "channelName", null);
            conflictItem.startDateTime = JsonUtils.getString(jsonObject, "startDateTime");
            // durationSec is read as an Integer with no fallback value, unlike in RecordingInfo,
            // where it falls back to 0.
            conflictItem.durationSec = JsonUtils.getInteger(jsonObject, "durationSec");
            conflictItem.repeatType  = JsonUtils.getString(jsonObject, "repeatType", "1");
            conflictItem.quality = JsonUtils.getString(jsonObject, "quality", "DR");
            conflictItem.overlapStatus = JsonUtils.getString(jsonObject, "overlapStatus");

            return conflictItem;
        }

        @Override
        public JSONObject toJson(ConflictItem conflictItem) {
            // Null input gives null output. Each field goes back under the key it was read from.
            if (conflictItem == null) return null;

            JSONObject jsonObject = new JSONObject();

            JsonUtils.putString(jsonObject, "id", conflictItem.id);
            JsonUtils.putString(jsonObject, "title", conflictItem.title);
            JsonUtils.putString(jsonObject, "type", conflictItem.type);
            JsonUtils.putString(jsonObject, "uri", conflictItem.uri);
            // Only the four keys that had fallbacks on read go through putOptionalString. All the
            // others use the plain put methods.
            JsonUtils.putOptionalString(jsonObject, "dispNum", conflictItem.dispNum);
            JsonUtils.putOptionalString(jsonObject, "channelName", conflictItem.channelName);
            JsonUtils.putString(jsonObject, "startDateTime", conflictItem.startDateTime);
            JsonUtils.putInteger(jsonObject, "durationSec", conflictItem.durationSec);
            JsonUtils.putOptionalString(jsonObject, "repeatType", conflictItem.repeatType);
            JsonUtils.putOptionalString(jsonObject, "quality", conflictItem.quality);
            JsonUtils.putString(jsonObject, "overlapStatus", conflictItem.overlapStatus);

            return jsonObject;
        }
    }

    /**
     * Recording reservation data ID
     */
    public String id;

    /**
     * Program title
     */
    public String title;

    /**
     * Timer recording type.
     */
    public String type;

    /**
     * Target URI.
     */
    public String uri;

    /**
     * Channel display number.
     */
    public String dispNum;

    /**
     * Channel name.
     */
    public String channelName;

    /**
     * Start date and time of the schedule.
     */
    public String startDateTime;

    /**
     * Program duration (in seconds).
     */
    public Integer durationSec;

    /**
     * Determines how the recording shall repeat. (Default "1")
     */
    public String repeatType;

    /**
     * Recording quality. (Default "DR")
     */
    public String quality;

    /**
     * Overlap status of the conflict.
     */
    public String overlapStatus;
}

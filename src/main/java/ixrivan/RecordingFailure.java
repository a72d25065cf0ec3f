/*
 * Converts a failed-recording entry, made of descriptive fields plus a reason id and message, to
 * and from a JSONObject. Every field is read and written through the optional getters and setters,
 * with no fallback values, so a missing key leaves its field null. The same keys are used both
 * ways.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class RecordingFailure
{
    public String id;
    public String title;
    public String channelName;
    public String startDateTime;
    public Integer durationSec;
    /**
     * reasonId and reasonMsg come as a pair of separate keys. Neither is derived from the other.
     */
    public Integer reasonId;
    public String reasonMsg;

    public static class RecordingFailureSerializer implements JsonSerializer2<RecordingFailure>
    {
        /**
         * The serializer has no state, so it is kept as a single shared instance.
         */
        public static final RecordingFailureSerializer INSTANCE = new RecordingFailureSerializer();

        @Override
        public RecordingFailure fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            RecordingFailure recordingFailure = new RecordingFailure();

            recordingFailure.id              = JsonUtils.getOptionalString(root, "id");
            recordingFailure.title           = JsonUtils.getOptionalString(root, "title");
            recordingFailure.channelName     = JsonUtils.getOptionalString(root, "channelName");
            recordingFailure.startDateTime   = JsonUtils.getOptionalString(root, "startDateTime");
            // Both integer fields use the optional getter, so either may be null.
            recordingFailure.durationSec     = JsonUtils.getOptionalInteger(root, "durationSec");
            recordingFailure.reasonId        = JsonUtils.getOptionalInteger(root, "reasonId");
            recordingFailure.reasonMsg       = JsonUtils.getOptionalString(root, "reasonMsg");

            return recordingFailure;
        }

        @Override
        public JSONObject toJson(RecordingFailure recordingFailure)
        {
            if (recordingFailure == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // Writes the keys in the same order and with the same names as fromJson.
            JsonUtils.putOptionalString(root, "id", recordingFailure.id);
            JsonUtils.putOptionalString(root, "title", recordingFailure.title);
            JsonUtils.putOptionalString(root, "channelName", recordingFailure.channelName);
            JsonUtils.putOptionalString(root, "startDateTime", recordingFailure.startDateTime);
            JsonUtils.putOptionalInteger(root, "durationSec", recordingFailure.durationSec);

            // The reason fields are written last, through the optional writers.
            JsonUtils.putOptionalInteger(root, "reasonId", recordingFailure.reasonId);
            JsonUtils.putOptionalString(root, "reasonMsg", recordingFailure.reasonMsg);

            return root;
        }
    }
}

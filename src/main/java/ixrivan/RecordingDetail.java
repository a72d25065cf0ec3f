/*
 * Converts a recording's full detail to and from JSON with the same keys both ways. Most fields
 * are optional strings, and duration is an optional integer. Quality is read with a fixed
 * fallback. No field is checked against allowed values: whatever strings arrive are stored as they
 * are.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class RecordingDetail
{
    /**
     * The fields in this group map one-to-one to JSON keys of the same names.
     */
    public String id;
    public String type;
    public String uri;
    public String title;
    public String channelName;
    public String startDateTime;
    public Integer durationSec;
    public String repeatType;
    public String overlapStatus;
    public String recordingStatus;

    /**
     * The only field read with a fallback value.
     */
    public String quality;

    public static class RecordingDetailSerializer implements JsonSerializer2<RecordingDetail>
    {
        /**
         * The serializer has no fields, so one shared instance is used.
         */
        public static final RecordingDetailSerializer INSTANCE = new RecordingDetailSerializer();

        @Override
        public RecordingDetail fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            RecordingDetail recordingDetail = new RecordingDetail();

            recordingDetail.id                = JsonUtils.getOptionalString(root, "id");
            recordingDetail.type              = JsonUtils.getOptionalString(root, "type");
            recordingDetail.uri               = JsonUtils.getOptionalString(root, "uri");
            recordingDetail.title             = JsonUtils.getOptionalString(root, "title");
            recordingDetail.channelName       = JsonUtils.getOptionalString(root, "channelName");
            recordingDetail.startDateTime     = JsonUtils.getOptionalString(root, "startDateTime");
            // The optional integer read, so duration can be null.
            recordingDetail.durationSec       = JsonUtils.getOptionalInteger(root, "durationSec");
            recordingDetail.repeatType        = JsonUtils.getOptionalString(root, "repeatType");
            recordingDetail.overlapStatus     = JsonUtils.getOptionalString(root, "overlapStatus");
            recordingDetail.recordingStatus   = JsonUtils.getOptionalString(root, "recordingStatus");

            // A missing "quality" key becomes "DR".
            recordingDetail.quality           = JsonUtils.getString(root, "quality", "DR");

            return recordingDetail;
        }

        @Override
        public JSONObject toJson(RecordingDetail recordingDetail)
        {
            if (recordingDetail == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // Writes every field under the key that fromJson reads, so detail survives a round
            // trip.
            JsonUtils.putOptionalString(root, "id", recordingDetail.id);
            JsonUtils.putOptionalString(root, "type", recordingDetail.type);
            JsonUtils.putOptionalString(root, "uri", recordingDetail.uri);
            JsonUtils.putOptionalString(root, "title", recordingDetail.title);
            JsonUtils.putOptionalString(root, "channelName", recordingDetail.channelName);
            JsonUtils.putOptionalString(root, "startDateTime", recordingDetail.startDateTime);
            JsonUtils.putOptionalInteger(root, "durationSec", recordingDetail.durationSec);
            JsonUtils.putOptionalString(root, "repeatType", recordingDetail.repeatType);
            JsonUtils.putOptionalString(root, "overlapStatus", recordingDetail.overlapStatus);
            JsonUtils.putOptionalString(root, "recordingStatus", recordingDetail.recordingStatus);

            // Written with the plain putString, unlike the optional writers above.
            JsonUtils.putString(root, "quality", recordingDetail.quality);

            return root;
        }
    }
}

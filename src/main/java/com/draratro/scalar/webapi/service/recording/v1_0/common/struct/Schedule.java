package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name Schedule
 *
 * <p> A recording schedule entry.
 */
public class Schedule {
    /** Scheduling ID  */
    public String  id;

    /** Schedule type */
    public String  type;

    /** URI of the recording source */
    public String  uri;

    /** Program title name  */
    public String  title;

    /** Name of broadcasting station */
    public String  channelName;

    /** Scheduling start time */
    public String  startDateTime;

    /** Scheduling duration in sec  */
    public Integer durationSec;

    /** Repetition of recording schedule */
    public String  repeatType;

    /** Overlap status of the schedule */
    public String  overlapStatus;

    /** Current recording processing status */
    public String  recordingStatus;

    /** Recording quality, "DR" when absent */
    public String  quality;

    /**
     * Schedule.Converter is object for conversion between {@link Schedule}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<Schedule> {

        /**
         * The fullest schedule form, with ten required keys and quality as the only optional one.
         */
        @Override
        public JSONObject toJson(final Schedule instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            putRequired(json, "id", instance.id);
            putRequired(json, "type", instance.type);
            putRequired(json, "uri", instance.uri);
            putRequired(json, "title", instance.title);
            putRequired(json, "channelName", instance.channelName);
            putRequired(json, "startDateTime", instance.startDateTime);
            putRequired(json, "durationSec", instance.durationSec);
            // repeatType is required here. ChannelSchedule, ConflictSchedule and
            // AddScheduleRequest treat it as optional with "1" as the fallback.
            putRequired(json, "repeatType", instance.repeatType);
            putRequired(json, "overlapStatus", instance.overlapStatus);
            putRequired(json, "recordingStatus", instance.recordingStatus);
            putOptional(json, "quality", instance.quality);

            return json;
        }

        @Override
        public Schedule fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            Schedule struct = new Schedule();

            struct.id = JsonUtil.getString(json, "id");
            struct.type = JsonUtil.getString(json, "type");
            struct.uri = JsonUtil.getString(json, "uri");
            struct.title = JsonUtil.getString(json, "title");
            struct.channelName = JsonUtil.getString(json, "channelName");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            struct.durationSec = JsonUtil.getInt(json, "durationSec");
            // No "1" fallback for repeatType here, unlike the other schedule structs.
            struct.repeatType = JsonUtil.getString(json, "repeatType");
            struct.overlapStatus = JsonUtil.getString(json, "overlapStatus");
            struct.recordingStatus = JsonUtil.getString(json, "recordingStatus");
            // quality is the only field with a default. A schedule without it reads as "DR", as in
            // AddScheduleRequest.
            struct.quality = JsonUtil.getString(json, "quality", "DR");

            return struct;
        }
    }
}

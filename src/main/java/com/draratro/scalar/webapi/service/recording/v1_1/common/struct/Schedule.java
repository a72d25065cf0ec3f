/*
 * Holds one schedule entry, of the kind GetScheduleListCallback receives as an array, and converts
 * it to and from a JSONObject whose keys match the field names. Ten of its twelve fields are
 * written with putRequired and read without a fallback. Only quality and eventId are optional,
 * read with fallbacks "DR" and null. Both conversions return null when given null.
 */
package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Schedule structure.
 */
public class Schedule
{
    /** schedule ID */
    public String id;

    /** schedule type */
    public String type;

    /** program URI */
    public String uri;

    /** program title */
    public String title;

    /** channel name */
    public String channelName;

    /** start date/time of the schedule */
    public String startDateTime;

    /** duration of the schedule (seconds) */
    public Integer durationSec;

    /** Repeat cycle */
    public String repeatType;

    /** Overlap status */
    public String overlapStatus;

    /** Recording status */
    public String recordingStatus;

    /** Quality */
    public String quality;

    /** event ID */
    public String eventId;

    /**
     * Schedule$Converter is a JSON converter class for Schedule.
     */
    public static class Converter extends JsonConverter<Schedule> {
        @Override
        public JSONObject toJson(Schedule source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // Each key string must match the field it belongs to and the matching read in
            // fromJson. Renaming one side alone makes the two directions disagree.
            putRequired(target, "id", source.id);
            putRequired(target, "type", source.type);
            putRequired(target, "uri", source.uri);
            putRequired(target, "title", source.title);
            putRequired(target, "channelName", source.channelName);
            putRequired(target, "startDateTime", source.startDateTime);
            putRequired(target, "durationSec", source.durationSec);
            putRequired(target, "repeatType", source.repeatType);
            putRequired(target, "overlapStatus", source.overlapStatus);
            putRequired(target, "recordingStatus", source.recordingStatus);
            // quality and eventId are the only fields written through putOptional, matching the
            // two reads in fromJson that pass a fallback.
            putOptional(target, "quality", source.quality);
            putOptional(target, "eventId", source.eventId);
            return target;
        }

        @Override
        public Schedule fromJson(JSONObject source)
        {
            Schedule target = null;
            if (source != null)
            {
                target = new Schedule();
                // These reads use the two-argument JsonUtil calls with no fallback, so what a
                // missing key yields is left to JsonUtil. durationSec is read with getInt into an
                // Integer field.
                target.id = JsonUtil.getString(source, "id");
                target.type = JsonUtil.getString(source, "type");
                target.uri = JsonUtil.getString(source, "uri");
                target.title = JsonUtil.getString(source, "title");
                target.channelName = JsonUtil.getString(source, "channelName");
                target.startDateTime = JsonUtil.getString(source, "startDateTime");
                target.durationSec = JsonUtil.getInt(source, "durationSec");
                target.repeatType = JsonUtil.getString(source, "repeatType");
                target.overlapStatus = JsonUtil.getString(source, "overlapStatus");
                target.recordingStatus = JsonUtil.getString(source, "recordingStatus");
                // quality falls back to "DR", the same fallback AddScheduleRequest uses, while
                // eventId passes null as its fallback explicitly.
                target.quality = JsonUtil.getString(source, "quality", "DR");
                target.eventId = JsonUtil.getString(source, "eventId", null);
            }
            return target;
        }
    }
}

/*
 * Holds the fields of an add-schedule request and converts them to and from an org.json JSONObject
 * through the nested Converter, whose JSON keys match the field names exactly. Both toJson and
 * fromJson return null when given null. fromJson supplies fallbacks for most keys, so a parsed
 * request can hold default values where the JSON had none.
 */
package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * AddScheduleRequest structure.
 */
public class AddScheduleRequest
{
    /** schedule type */
    public String type;

    /** program URI */
    public String uri;

    /** schedule program title */
    public String title;

    /** start date/time of the schedule */
    public String startDateTime;

    /** duration of the schedule (seconds) */
    public Integer durationSec;

    /** Repeat cycle */
    public String repeatType;

    /** Quality */
    public String quality;

    /** event ID */
    public String eventId;

    /**
     * AddScheduleRequest$Converter is a JSON converter class for AddScheduleRequest.
     */
    public static class Converter extends JsonConverter<AddScheduleRequest> {
        @Override
        public JSONObject toJson(AddScheduleRequest source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // Only uri and startDateTime go through putRequired. Every other field goes through
            // putOptional, so the base class's required and optional rules decide how a null in
            // those two fields is treated differently from the rest.
            putOptional(target, "type", source.type);
            putRequired(target, "uri", source.uri);
            putOptional(target, "title", source.title);
            putRequired(target, "startDateTime", source.startDateTime);
            putOptional(target, "durationSec", source.durationSec);
            putOptional(target, "repeatType", source.repeatType);
            putOptional(target, "quality", source.quality);
            putOptional(target, "eventId", source.eventId);
            return target;
        }

        @Override
        public AddScheduleRequest fromJson(JSONObject source)
        {
            AddScheduleRequest target = null;
            if (source != null)
            {
                target = new AddScheduleRequest();
                // The third argument is the fallback handed to JsonUtil: type gets "recording",
                // title "", durationSec 0, repeatType "1" and quality "DR". uri and startDateTime
                // get no fallback, matching their putRequired writes.
                target.type = JsonUtil.getString(source, "type", "recording");
                target.uri = JsonUtil.getString(source, "uri");
                target.title = JsonUtil.getString(source, "title", "");
                target.startDateTime = JsonUtil.getString(source, "startDateTime");
                target.durationSec = JsonUtil.getInt(source, "durationSec", 0);
                target.repeatType = JsonUtil.getString(source, "repeatType", "1");
                target.quality = JsonUtil.getString(source, "quality", "DR");
                // eventId passes null explicitly as its fallback, so it is the one optional field
                // that can stay null after parsing.
                target.eventId = JsonUtil.getString(source, "eventId", null);
            }
            return target;
        }
    }
}

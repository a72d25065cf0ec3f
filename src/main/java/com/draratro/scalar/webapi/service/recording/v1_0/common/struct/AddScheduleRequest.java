package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name AddScheduleRequest
 *
 * <p> Request for adding a recording schedule.
 */
public class AddScheduleRequest {

    /** Schedule type, "recording" when absent. */
    public String type;

    /** URI of the recording source. */
    public String uri;

    /** Program title name. */
    public String title;

    /** Start time for planned recording. */
    public String startDateTime;

    /** Time in seconds of scheduled recording duration. */
    public Integer durationSec;

    /** Repetition of recording schedule, "1" when absent. */
    public String repeatType;

    /** Recording quality, "DR" when absent. */
    public String quality;

    /**
     * AddScheduleRequest.Converter is object for conversion between {@link AddScheduleRequest}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<AddScheduleRequest> {

        /**
         * Writes fields as they are held. Only uri and startDateTime go through putRequired; all
         * the rest go through putOptional.
         */
        @Override
        public JSONObject toJson(final AddScheduleRequest instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            putOptional(json, "type", instance.type);
            putRequired(json, "uri", instance.uri);
            putOptional(json, "title", instance.title);
            putRequired(json, "startDateTime", instance.startDateTime);
            putOptional(json, "durationSec", instance.durationSec);
            putOptional(json, "repeatType", instance.repeatType);
            putOptional(json, "quality", instance.quality);

            return json;
        }

        @Override
        public AddScheduleRequest fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            AddScheduleRequest struct = new AddScheduleRequest();

            // Absent keys fall back to defaults, so a round trip is not exact. A request with null
            // type, title and quality comes back as "recording", "" and "DR".
            struct.type = JsonUtil.getString(json, "type", "recording");
            // uri and startDateTime are read with no default, matching the two required keys on
            // the write side.
            struct.uri = JsonUtil.getString(json, "uri");
            struct.title = JsonUtil.getString(json, "title", "");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            // A missing durationSec reads as 0, not null.
            struct.durationSec = JsonUtil.getInt(json, "durationSec", 0);
            struct.repeatType = JsonUtil.getString(json, "repeatType", "1");
            struct.quality = JsonUtil.getString(json, "quality", "DR");

            return struct;
        }
    }
}

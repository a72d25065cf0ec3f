package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name ConflictSchedule
 *
 * <p> A schedule that is in conflict.
 */
public class ConflictSchedule {
    /**
     * Scheduling ID
     */
    public String id;

    /**
     * Program title name
     */
    public String title;

    /**
     * Schedule type
     */
    public String type;

    /**
     * URI of the recording source
     */
    public String uri;

    /**
     * Start time for planned recording
     */
    public String startDateTime;

    /**
     * Time in seconds of scheduled recording
     */
    public Integer durationSec;

    /**
     * Repetition of recording schedule, "1" when absent.
     */
    public String repeatType;


    /**
     * ConflictSchedule.Converter is object for conversion between {@link ConflictSchedule}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<ConflictSchedule> {

        /**
         * Every field except repeatType is required here, unlike ChannelSchedule, where title and
         * durationSec are optional.
         */
        @Override
        public JSONObject toJson(final ConflictSchedule instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            putRequired(json, "id", instance.id);
            putRequired(json, "title", instance.title);
            putRequired(json, "type", instance.type);
            putRequired(json, "uri", instance.uri);
            putRequired(json, "startDateTime", instance.startDateTime);
            putRequired(json, "durationSec", instance.durationSec);
            putOptional(json, "repeatType", instance.repeatType);
            return json;
        }

        /**
         * Parsing keeps the same required/optional split as toJson.
         */
        @Override
        public ConflictSchedule fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ConflictSchedule struct = new ConflictSchedule();
            struct.id = JsonUtil.getString(json, "id");
            struct.title = JsonUtil.getString(json, "title");
            struct.type = JsonUtil.getString(json, "type");
            struct.uri = JsonUtil.getString(json, "uri");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            // durationSec is read without a default, in line with its putRequired write. Only
            // repeatType falls back, to "1".
            struct.durationSec = JsonUtil.getInt(json, "durationSec");
            struct.repeatType = JsonUtil.getString(json, "repeatType", "1");
            return struct;
        }
    }

}

package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name DeleteParam
 *
 * <p> Parameters identifying a schedule to delete.
 */
public class DeleteParam {

    /** Scheduling ID */
    public String id;

    /** Schedule type */
    public String type;

    /** URI of the recording source */
    public String uri;

    /** Program title name */
    public String title;

    /** Start time for planned recording */
    public String startDateTime;

    /** Time in seconds of scheduled recording */
    public Integer durationSec;

    /**
     * DeleteParam.Converter is object for conversion between {@link DeleteParam}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<DeleteParam> {

        /**
         * Identifies the schedule by id plus its type, uri, title and start time, all required.
         * durationSec alone is optional.
         */
        @Override
        public JSONObject toJson(final DeleteParam instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            putRequired(json, "id", instance.id);
            putRequired(json, "type", instance.type);
            putRequired(json, "uri", instance.uri);
            putRequired(json, "title", instance.title);
            putRequired(json, "startDateTime", instance.startDateTime);
            putOptional(json, "durationSec", instance.durationSec);

            return json;
        }

        @Override
        public DeleteParam fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            DeleteParam struct = new DeleteParam();

            struct.id = JsonUtil.getString(json, "id");
            struct.type = JsonUtil.getString(json, "type");
            struct.uri = JsonUtil.getString(json, "uri");
            struct.title = JsonUtil.getString(json, "title");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            // A missing durationSec reads as 0. There is no repeatType here, unlike
            // ConflictSchedule.
            struct.durationSec = JsonUtil.getInt(json, "durationSec", 0);

            return struct;
        }
    }
}

/*
 * Carries one past schedule entry: id, title, channel name, start time, duration, and a reason
 * given as both a numeric code and a message. Its nested Converter maps the entry to and from a
 * JSON object with matching keys. toJson writes all seven fields through putRequired, and fromJson
 * reads each one back with no fallback value. Both methods use the same key names, which must stay
 * in step for an entry to survive a round trip.
 */
package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name ScheduleHistory
 *
 * <p> A schedule history entry.
 */
public class ScheduleHistory {
    /** Historical ID */
    public String  id;

    /** Program title name */
    public String  title;

    /** Program broadcasting station name */
    public String  channelName;

    /** Start time of historical data */
    public String  startDateTime;

    /** Time of planned recording */
    public Integer durationSec;

    /** Reason code */
    public Integer reasonId;

    /** Reason message */
    public String  reasonMsg;

    /**
     * ScheduleHistory.Converter is object for conversion between {@link ScheduleHistory}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<ScheduleHistory> {

        @Override
        public JSONObject toJson(final ScheduleHistory instance) {
            // Null in gives null out, and no JSON object is built.
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            putRequired(json, "id", instance.id);
            putRequired(json, "title", instance.title);
            putRequired(json, "channelName", instance.channelName);
            putRequired(json, "startDateTime", instance.startDateTime);
            putRequired(json, "durationSec", instance.durationSec);
            putRequired(json, "reasonId", instance.reasonId);
            putRequired(json, "reasonMsg", instance.reasonMsg);

            return json;
        }

        @Override
        public ScheduleHistory fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            ScheduleHistory struct = new ScheduleHistory();

            struct.id = JsonUtil.getString(json, "id");
            struct.title = JsonUtil.getString(json, "title");
            struct.channelName = JsonUtil.getString(json, "channelName");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            // Unlike AddScheduleRequest, durationSec and reasonId are read without a default, so
            // the result for an absent key depends on JsonUtil.getInt alone.
            struct.durationSec = JsonUtil.getInt(json, "durationSec");
            struct.reasonId = JsonUtil.getInt(json, "reasonId");
            struct.reasonMsg = JsonUtil.getString(json, "reasonMsg");

            return struct;
        }
    }
}

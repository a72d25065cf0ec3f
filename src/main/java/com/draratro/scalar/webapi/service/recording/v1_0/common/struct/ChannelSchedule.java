package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name ChannelSchedule
 *
 * <p> Schedule for a channel.
 */
public class ChannelSchedule {

    /**
     * URI of the recording source.
     */
    public String uri;

    /**
     * Program title name.
     */
    public String title;

    /**
     * Start time for planned recording.
     */
    public String startDateTime;

    /**
     * Time in seconds of scheduled recording duration.
     */
    public Integer durationSec;

    /**
     * Repetition of recording schedule, "1" when absent.
     */
    public String repeatType;

    /**
     * ChannelSchedule.Converter is object for conversion between {@link ChannelSchedule}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<ChannelSchedule> {

        /**
         * Same shape as AddScheduleRequest without type and quality. uri and startDateTime are the
         * only keys written through putRequired.
         */
        @Override
        public JSONObject toJson(final ChannelSchedule instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            putRequired(json, "uri", instance.uri);
            putOptional(json, "title", instance.title);
            putRequired(json, "startDateTime", instance.startDateTime);
            putOptional(json, "durationSec", instance.durationSec);
            putOptional(json, "repeatType", instance.repeatType);
            return json;
        }

        @Override
        public ChannelSchedule fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            ChannelSchedule struct = new ChannelSchedule();
            // Defaults mirror AddScheduleRequest: title "", durationSec 0 and repeatType "1", with
            // none for uri or startDateTime. Keep both structs in step if either changes.
            struct.uri = JsonUtil.getString(json, "uri");
            struct.title = JsonUtil.getString(json, "title", "");
            struct.startDateTime = JsonUtil.getString(json, "startDateTime");
            struct.durationSec = JsonUtil.getInt(json, "durationSec", 0);
            struct.repeatType = JsonUtil.getString(json, "repeatType", "1");
            return struct;
        }
    }
}

/*
 * Describes a slice of the schedule list by start index and count, and converts it to and from a
 * JSONObject under the keys stIdx and cnt. Null input gives null in both directions.
 */
package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * ScheduleListRange structure.
 */
public class ScheduleListRange
{
    /** start index */
    public Integer stIdx;

    /** count */
    public Integer cnt;

    /**
     * ScheduleListRange$Converter is a JSON converter class for ScheduleListRange.
     */
    public static class Converter extends JsonConverter<ScheduleListRange> {
        @Override
        public JSONObject toJson(ScheduleListRange source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            putOptional(target, "stIdx", source.stIdx);
            putOptional(target, "cnt", source.cnt);
            return target;
        }

        @Override
        public ScheduleListRange fromJson(JSONObject source)
        {
            ScheduleListRange target = null;
            if (source != null)
            {
                target = new ScheduleListRange();
                // The fallbacks are 0 for stIdx and 100 for cnt. For example, a range parsed from
                // an empty JSON object can come out as start index 0 with count 100.
                target.stIdx = JsonUtil.getInt(source, "stIdx", 0);
                target.cnt = JsonUtil.getInt(source, "cnt", 100);
            }
            return target;
        }
    }
}

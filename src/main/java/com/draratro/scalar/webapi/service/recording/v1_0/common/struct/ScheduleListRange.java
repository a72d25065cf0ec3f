package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name ScheduleListRange
 *
 * <p> Range of entries to acquire.
 */
public class ScheduleListRange {

    /** Data acquisition starting index, 0 when absent */
    public Integer  stIdx;

    /** Number of entries to acquire, 100 when absent */
    public Integer  cnt;

    /**
     * ScheduleListRange.Converter is object for conversion between {@link ScheduleListRange}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<ScheduleListRange> {

        @Override
        public JSONObject toJson(final ScheduleListRange instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            // Both bounds are optional on the wire.
            putOptional(json, "stIdx", instance.stIdx);
            putOptional(json, "cnt", instance.cnt);

            return json;
        }

        @Override
        public ScheduleListRange fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            ScheduleListRange struct = new ScheduleListRange();

            // Absent keys give the first page: {} reads as stIdx 0 and cnt 100, and {"cnt":20}
            // reads as stIdx 0 and cnt 20.
            struct.stIdx = JsonUtil.getInt(json, "stIdx", 0);
            struct.cnt = JsonUtil.getInt(json, "cnt", 100);

            return struct;
        }
    }
}

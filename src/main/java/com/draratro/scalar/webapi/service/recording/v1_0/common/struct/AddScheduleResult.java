package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name AddScheduleResult
 *
 * <p> Result of adding a recording schedule.
 */
public class AddScheduleResult {

    /** Annotation value, 0 when absent. */
    public Integer annotation;

    /**
     * AddScheduleResult.Converter is object for conversion between {@link AddScheduleResult}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<AddScheduleResult> {

        /**
         * annotation is the only field and is written through putOptional.
         */
        @Override
        public JSONObject toJson(final AddScheduleResult instance) {
            if (instance == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            putOptional(json, "annotation", instance.annotation);

            return json;
        }

        @Override
        public AddScheduleResult fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }

            AddScheduleResult struct = new AddScheduleResult();

            // A result without annotation reads as 0, so an absent key and an explicit 0 look the
            // same after parsing.
            struct.annotation = JsonUtil.getInt(json, "annotation", 0);

            return struct;
        }
    }
}

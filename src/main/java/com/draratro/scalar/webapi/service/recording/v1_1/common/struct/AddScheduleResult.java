/*
 * Wraps the single annotation value of an add-schedule result and converts it to and from a
 * JSONObject. Both directions return null for null input.
 */
package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * AddScheduleResult structure.
 */
public class AddScheduleResult
{
    /** Schedule annotation data */
    public Integer annotation;

    /**
     * AddScheduleResult$Converter is a JSON converter class for AddScheduleResult.
     */
    public static class Converter extends JsonConverter<AddScheduleResult> {
        @Override
        public JSONObject toJson(AddScheduleResult source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            putOptional(target, "annotation", source.annotation);
            return target;
        }

        @Override
        public AddScheduleResult fromJson(JSONObject source)
        {
            AddScheduleResult target = null;
            if (source != null)
            {
                target = new AddScheduleResult();
                // 0 is the fallback passed to JsonUtil for annotation, the only key this converter
                // reads. A parsed result can therefore hold 0 where the JSON carried no
                // annotation.
                target.annotation = JsonUtil.getInt(source, "annotation", 0);
            }
            return target;
        }
    }
}

/*
 * Converts one supported function, an option paired with its value, between the struct and a JSON
 * object. toJson writes the "option" and "value" keys, fromJson reads them into a new instance,
 * and a null on either side gives null.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Function supported by the system and its value.
 */
public class SystemSupportedFunction
{
    public String option;
    public String value;

    /**
     * SystemSupportedFunction$Converter is a JSON converter class for SystemSupportedFunction.
     */
    public static class Converter extends JsonConverter<SystemSupportedFunction> {
        @Override
        public JSONObject toJson(SystemSupportedFunction source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // These two keys mirror the reads in fromJson; renaming one needs the same change
            // there.
            putRequired(target, "option", source.option);
            putRequired(target, "value", source.value);
            return target;
        }

        @Override
        public SystemSupportedFunction fromJson(JSONObject source)
        {
            // Starting from null lets one return serve both the null case and the filled case.
            SystemSupportedFunction target = null;
            if (source != null)
            {
                target = new SystemSupportedFunction();
                target.option = JsonUtil.getString(source, "option");
                target.value = JsonUtil.getString(source, "value");
            }
            return target;
        }
    }
}

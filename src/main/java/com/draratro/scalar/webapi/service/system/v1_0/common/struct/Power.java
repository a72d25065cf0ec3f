/*
 * Holds a single Boolean power status and converts it to and from a JSONObject under the key
 * status. Both directions return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Power structure.
 */
public class Power
{
    /** System power status */
    public Boolean status;

    /**
     * Power$Converter is a JSON converter class for Power.
     */
    public static class Converter extends JsonConverter<Power> {
        @Override
        public JSONObject toJson(Power source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // status is written with putRequired and read back with getBoolean without a fallback.
            // Unlike the optional fields in the other structures, it has no default value.
            putRequired(target, "status", source.status);
            return target;
        }

        @Override
        public Power fromJson(JSONObject source)
        {
            Power target = null;
            if (source != null)
            {
                target = new Power();
                target.status = JsonUtil.getBoolean(source, "status");
            }
            return target;
        }
    }
}

/*
 * Converts the device's power status to and from a JSON object holding one "status" key; toJson
 * writes it with putRequired and fromJson reads it back with JsonUtil.getString.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Power status of the device.
 */
public class PowerStatus
{
    public String status;

    /**
     * PowerStatus$Converter is a JSON converter class for PowerStatus.
     */
    public static class Converter extends JsonConverter<PowerStatus> {
        @Override
        public JSONObject toJson(PowerStatus source)
        {
            // Null stays null in both directions rather than becoming an empty object.
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            putRequired(target, "status", source.status);
            return target;
        }

        @Override
        public PowerStatus fromJson(JSONObject source)
        {
            PowerStatus target = null;
            if (source != null)
            {
                target = new PowerStatus();
                // The key must match the one toJson writes, or a round trip would not carry the
                // status back.
                target.status = JsonUtil.getString(source, "status");
            }
            return target;
        }
    }
}

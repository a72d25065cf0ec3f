/*
 * Holds one capability of a client at registration, a function and its value. The nested Converter
 * maps it to and from a JSON object whose keys are the same as the field names.
 */
package com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Capability of the client given at registration.
 */
public class Capability
{
    public String function;
    public String value;

    public static class Converter extends JsonConverter<Capability> {
        @Override
        public JSONObject toJson(Capability capability)
        {
            // A null capability gives a null object rather than an empty one, so callers must
            // handle null.
            if (capability == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();

            // Both keys are written through putRequired, in the order function, then value.
            putRequired(jsonobj, "function", capability.function);
            putRequired(jsonobj, "value", capability.value);

            return jsonobj;
        }

        @Override
        public Capability fromJson(JSONObject jsonobj)
        {
            // A null JSON object gives a null capability, matching toJson.
            if (jsonobj == null) {
                return null;
            }

            Capability capability = new Capability();

            // Each field is read by its own key name, so a JSON object from toJson maps back onto
            // the same fields.
            capability.function = JsonUtil.getString(jsonobj, "function");
            capability.value = JsonUtil.getString(jsonobj, "value");

            return capability;
        }
    }
}

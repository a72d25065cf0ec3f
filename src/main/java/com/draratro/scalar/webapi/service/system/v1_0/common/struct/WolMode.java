/*
 * Holds the Wake On LAN enabled flag and converts it to and from a JSONObject under the key
 * enabled. Null input gives null output both ways.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * WolMode structure.
 */
public class WolMode
{
    /** Wake On LAN mode */
    public Boolean enabled;

    /**
     * WolMode$Converter is a JSON converter class for WolMode.
     */
    public static class Converter extends JsonConverter<WolMode> {
        @Override
        public JSONObject toJson(WolMode source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // enabled is required on write and read with getBoolean without a fallback, the same
            // pattern Power uses for status.
            putRequired(target, "enabled", source.enabled);
            return target;
        }

        @Override
        public WolMode fromJson(JSONObject source)
        {
            WolMode target = null;
            if (source != null)
            {
                target = new WolMode();
                target.enabled = JsonUtil.getBoolean(source, "enabled");
            }
            return target;
        }
    }
}

/*
 * Holds the basic remote controller details, a bundled flag and a type string, that
 * GetRemoteControllerInfoCallback receives alongside the command array. It converts them to and
 * from a JSONObject, and null input gives null output both ways.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * RemoteControllerBasicInfo structure.
 */
public class RemoteControllerBasicInfo
{
    /** Bundled */
    public Boolean bundled;

    /** Type */
    public String type;

    /**
     * RemoteControllerBasicInfo$Converter is a JSON converter class for RemoteControllerBasicInfo.
     */
    public static class Converter extends JsonConverter<RemoteControllerBasicInfo> {
        @Override
        public JSONObject toJson(RemoteControllerBasicInfo source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // Both fields go through putRequired, and fromJson reads both without a fallback, so
            // neither has a default value.
            putRequired(target, "bundled", source.bundled);
            putRequired(target, "type", source.type);
            return target;
        }

        @Override
        public RemoteControllerBasicInfo fromJson(JSONObject source)
        {
            RemoteControllerBasicInfo target = null;
            if (source != null)
            {
                target = new RemoteControllerBasicInfo();
                // bundled is read with getBoolean into a Boolean field and type with getString,
                // using the same key names toJson writes.
                target.bundled = JsonUtil.getBoolean(source, "bundled");
                target.type = JsonUtil.getString(source, "type");
            }
            return target;
        }
    }
}

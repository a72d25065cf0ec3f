/*
 * Moves one remote controller command between the struct and JSON: toJson puts name and value
 * under the keys "name" and "value", and fromJson reads the same two keys into a fresh object.
 * Both methods answer null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Remote controller command: its name and IRCC code.
 */
public class RemoteControllerCommand
{
    public String name;
    public String value;

    /**
     * RemoteControllerCommand$Converter is a JSON converter class for RemoteControllerCommand.
     */
    public static class Converter extends JsonConverter<RemoteControllerCommand> {
        @Override
        public JSONObject toJson(RemoteControllerCommand source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // The keys equal the field names, which keeps toJson and fromJson in step.
            putRequired(target, "name", source.name);
            putRequired(target, "value", source.value);
            return target;
        }

        @Override
        public RemoteControllerCommand fromJson(JSONObject source)
        {
            RemoteControllerCommand target = null;
            if (source != null)
            {
                // A new instance is built on each call, so a caller that changes it affects no
                // other result.
                target = new RemoteControllerCommand();
                target.name = JsonUtil.getString(source, "name");
                target.value = JsonUtil.getString(source, "value");
            }
            return target;
        }
    }
}

/*
 * Converts the device's interface description between the struct and a JSON object. toJson writes
 * all five string fields, each under a key spelled as the field, and fromJson reads those five
 * keys into a new instance, so the two methods match key for key. Null in gives null out in either
 * direction.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Information of the interface of the device.
 */
public class InterfaceInformation
{
    public String productCategory;
    public String productName;
    public String modelName;
    public String serverName;
    public String interfaceVersion;

    /**
     * InterfaceInformation$Converter is a JSON converter class for InterfaceInformation.
     */
    public static class Converter extends JsonConverter<InterfaceInformation> {
        @Override
        public JSONObject toJson(InterfaceInformation source)
        {
            // Returning early keeps a null struct from becoming an empty JSON object.
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            putRequired(target, "productCategory", source.productCategory);
            putRequired(target, "productName", source.productName);
            putRequired(target, "modelName", source.modelName);
            putRequired(target, "serverName", source.serverName);
            putRequired(target, "interfaceVersion", source.interfaceVersion);
            return target;
        }

        @Override
        public InterfaceInformation fromJson(JSONObject source)
        {
            // target stays null when source is null, so fromJson answers null for null, as toJson
            // does.
            InterfaceInformation target = null;
            if (source != null)
            {
                // Each key is read on its own; adding a field means adding a matching put in
                // toJson and a read here under the same key.
                target = new InterfaceInformation();
                target.productCategory = JsonUtil.getString(source, "productCategory");
                target.productName = JsonUtil.getString(source, "productName");
                target.modelName = JsonUtil.getString(source, "modelName");
                target.serverName = JsonUtil.getString(source, "serverName");
                target.interfaceVersion = JsonUtil.getString(source, "interfaceVersion");
            }
            return target;
        }
    }
}

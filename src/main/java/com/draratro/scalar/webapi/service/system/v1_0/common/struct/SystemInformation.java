/*
 * Holds the device's identifying details and converts them to and from a JSONObject whose keys
 * match the field names. product, model and name are the three required fields: toJson writes them
 * with putRequired, and fromJson reads them without a fallback. The other seven are written with
 * putOptional and read with an empty-string fallback. Null input gives null output in both
 * directions.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * SystemInformation structure.
 */
public class SystemInformation
{
    /** System product information */
    public String product;

    /** System region information */
    public String region;

    /** System language information */
    public String language;

    /** System model information */
    public String model;

    /** System serial number */
    public String serial;

    /** System MAC address */
    public String macAddr;

    /** System name */
    public String name;
    
    /** System hardware generation information */
    public String generation;
    
    /** System area information */
    public String area;
    
    /** System CID information */
    public String cid;

    /**
     * SystemInformation$Converter is a JSON converter class for SystemInformation.
     */
    public static class Converter extends JsonConverter<SystemInformation> {
        @Override
        public JSONObject toJson(SystemInformation source)
        {
            if (source == null)
            {
                return null;
            }
            JSONObject target = new JSONObject();
            // The key order follows the field order only for readability. A JSONObject keys its
            // entries by name, so reordering these lines leaves the resulting object's content
            // unchanged.
            putRequired(target, "product", source.product);
            putOptional(target, "region", source.region);
            putOptional(target, "language", source.language);
            putRequired(target, "model", source.model);
            putOptional(target, "serial", source.serial);
            putOptional(target, "macAddr", source.macAddr);
            putRequired(target, "name", source.name);
            putOptional(target, "generation", source.generation);
            putOptional(target, "area", source.area);
            putOptional(target, "cid", source.cid);
            return target;
        }

        @Override
        public SystemInformation fromJson(JSONObject source)
        {
            SystemInformation target = null;
            if (source != null)
            {
                target = new SystemInformation();
                target.product = JsonUtil.getString(source, "product");
                // Every optional field uses "" rather than null as its fallback. Code reading a
                // parsed SystemInformation may therefore find an empty string in region, language,
                // serial, macAddr, generation, area or cid, and should test for emptiness as well
                // as null.
                target.region = JsonUtil.getString(source, "region", "");
                target.language = JsonUtil.getString(source, "language", "");
                target.model = JsonUtil.getString(source, "model");
                target.serial = JsonUtil.getString(source, "serial", "");
                target.macAddr = JsonUtil.getString(source, "macAddr", "");
                target.name = JsonUtil.getString(source, "name");
                target.generation = JsonUtil.getString(source, "generation", "");
                target.area = JsonUtil.getString(source, "area", "");
                target.cid = JsonUtil.getString(source, "cid", "");
            }
            return target;
        }
    }
}

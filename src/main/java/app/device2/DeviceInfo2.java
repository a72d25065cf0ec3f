/*
 * Holds a device description as fourteen string fields and converts it to and from org.json
 * objects through the nested serializer. fromJson reads each field under a key of the same name,
 * except deviceId, which uses the key "deviceID". toJson writes the same keys back, so a round
 * trip keeps the mapping stable. Both directions return null for null input.
 */
package app.device2;

import json.JsonSerializer2;
import json.JsonUtils;

import org.json.JSONObject;

public class DeviceInfo2 {

    public String product;

    public String region;

    public String language;

    public String model;

    public String serial;

    public String macAddr;

    public String name;

    public String generation;

    public String area;

    public String cid;

    public String helpUrl;

    public String deviceId;

    public String version;

    public String duid;


    /**
     * Has no fields, so the single shared INSTANCE can be reused by every caller.
     */
    public static class DeviceInfoSerializer implements JsonSerializer2<DeviceInfo2> {

        public static final DeviceInfoSerializer INSTANCE = new DeviceInfoSerializer();



        /**
         * Builds a fresh DeviceInfo2 and passes "" as the default value to JsonUtils.getString for
         * every key.
         */
        @Override
        public DeviceInfo2 fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            DeviceInfo2 info = new DeviceInfo2();
            info. product = JsonUtils.getString(jsonObject, "product", "");
            info. region = JsonUtils.getString(jsonObject, "region", "");
            info. language = JsonUtils.getString(jsonObject, "language", "");
            info. model = JsonUtils.getString(jsonObject, "model", "");
            info. serial = JsonUtils.getString(jsonObject, "serial", "");
            info. macAddr = JsonUtils.getString(jsonObject, "macAddr", "");
            info. name = JsonUtils.getString(jsonObject, "name", "");
            info. generation = JsonUtils.getString(jsonObject, "generation", "");
            info. area = JsonUtils.getString(jsonObject, "area", "");
            info. cid = JsonUtils.getString(jsonObject, "cid", "");
            info. helpUrl = JsonUtils.getString(jsonObject, "helpUrl", "");
            // The key is "deviceID" with a capital ID while the field is deviceId. toJson uses the
            // same spelling, so renaming only one side would break the round trip.
            info. deviceId = JsonUtils.getString(jsonObject, "deviceID", "");
            info. version = JsonUtils.getString(jsonObject, "version", "");
            info. duid = JsonUtils.getString(jsonObject, "duid", "");
            return info;
        }



        /**
         * Writes every field with JsonUtils.putStringOrNull under the same keys fromJson reads,
         * into a new JSONObject on each call.
         */
        @Override
        public JSONObject toJson(DeviceInfo2 object) {
            if (object == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putStringOrNull(jsonObject, "product", object.product);
            JsonUtils.putStringOrNull(jsonObject, "region", object.region);
            JsonUtils.putStringOrNull(jsonObject, "language", object.language);
            JsonUtils.putStringOrNull(jsonObject, "model", object.model);
            JsonUtils.putStringOrNull(jsonObject, "serial", object.serial);
            JsonUtils.putStringOrNull(jsonObject, "macAddr", object.macAddr);
            JsonUtils.putStringOrNull(jsonObject, "name", object.name);
            JsonUtils.putStringOrNull(jsonObject, "generation", object.generation);
            JsonUtils.putStringOrNull(jsonObject, "area", object.area);
            JsonUtils.putStringOrNull(jsonObject, "cid", object.cid);
            JsonUtils.putStringOrNull(jsonObject, "helpUrl", object.helpUrl);
            JsonUtils.putStringOrNull(jsonObject, "deviceID", object.deviceId);
            JsonUtils.putStringOrNull(jsonObject, "version", object.version);
            JsonUtils.putStringOrNull(jsonObject, "duid", object.duid);
            return jsonObject;
        }
    }
}

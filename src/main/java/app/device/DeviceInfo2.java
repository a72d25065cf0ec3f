/*
 * Converts a device description of ten string fields between a DeviceInfo2 object and an org.json
 * JSONObject. Reading and writing use the same keys in the same order. Product, model and name go
 * through getString and putString, while the other seven use the optional helpers. The nested
 * serializer has no fields, so its shared INSTANCE can be used from anywhere, and a null argument
 * yields null in either direction.
 */
package app.device;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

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

    public static class DeviceInfoSerializer implements JsonSerializer2<DeviceInfo2> {
        public static final DeviceInfoSerializer INSTANCE = new DeviceInfoSerializer();

        @Override
        public DeviceInfo2 fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            DeviceInfo2 instance = new DeviceInfo2();
            instance.product = JsonUtils.getString(json, "product");
            // The seven optional keys are read through optString with an empty-string fallback,
            // unlike product, model and name, which use getString.
            instance.region = JsonUtils.optString(json, "region", "");
            instance.language = JsonUtils.optString(json, "language", "");
            instance.model = JsonUtils.getString(json, "model");
            instance.serial = JsonUtils.optString(json, "serial", "");
            instance.macAddr = JsonUtils.optString(json, "macAddr", "");
            instance.name = JsonUtils.getString(json, "name");
            instance.generation = JsonUtils.optString(json, "generation", "");
            instance.area = JsonUtils.optString(json, "area", "");
            instance.cid = JsonUtils.optString(json, "cid", "");
            return instance;
        }

        @Override
        public JSONObject toJson(DeviceInfo2 instance) {
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "product", instance.product);
            // Optional keys are written with putOptString and the three keys read by getString are
            // written with putString, mirroring fromJson, so an object read here is written back
            // under the same keys.
            JsonUtils.putOptString(json, "region", instance.region);
            JsonUtils.putOptString(json, "language", instance.language);
            JsonUtils.putString(json, "model", instance.model);
            JsonUtils.putOptString(json, "serial", instance.serial);
            JsonUtils.putOptString(json, "macAddr", instance.macAddr);
            JsonUtils.putString(json, "name", instance.name);
            JsonUtils.putOptString(json, "generation", instance.generation);
            JsonUtils.putOptString(json, "area", instance.area);
            JsonUtils.putOptString(json, "cid", instance.cid);
            return json;
        }
    }
}

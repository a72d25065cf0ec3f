/*
 * Holds one storage volume's description and converts it to and from org.json objects through the
 * nested serializer. Most fields are strings read with a "" default. The three capacity fields are
 * Integer values in megabytes read with a -1 default, and formatting defaults to null. The field
 * available maps to the key "isAvailable" in both directions, and null input gives null output
 * either way.
 */
package app.device2;

import json.JsonSerializer2;
import json.JsonUtils;

import org.json.JSONObject;

public class StorageInfo {

    public String uri;

    public String deviceName;

    public String volumeLabel;

    public String permission;

    public String position;

    public String formattable;

    public String mounted;

    /**
     * A boxed Integer, so the field itself can hold null as well as a number. fromJson supplies -1
     * as the default for this key.
     */
    public Integer wholeCapacityMB;

    public Integer freeCapacityMB;

    public Integer systemAreaCapacityMB;

    public String formatting;

    public String available;


    public static class StorageInfoSerializer implements JsonSerializer2<StorageInfo> {

        public static final StorageInfoSerializer INSTANCE = new StorageInfoSerializer();



        @Override
        public StorageInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            StorageInfo info = new StorageInfo();
            // uri and mounted are read with the two-argument getString, with no explicit default,
            // unlike the other string keys. toJson likewise writes these two with putString rather
            // than putStringOrNull.
            info. uri = JsonUtils.getString(jsonObject, "uri");
            info. deviceName = JsonUtils.getString(jsonObject, "deviceName", "");
            info. volumeLabel = JsonUtils.getString(jsonObject, "volumeLabel", "");
            info. permission = JsonUtils.getString(jsonObject, "permission", "");
            info. position = JsonUtils.getString(jsonObject, "position", "");
            info. formattable = JsonUtils.getString(jsonObject, "formattable", "");
            info. mounted = JsonUtils.getString(jsonObject, "mounted");
            info. wholeCapacityMB = JsonUtils.getInteger(jsonObject, "wholeCapacityMB", -1);
            info. freeCapacityMB = JsonUtils.getInteger(jsonObject, "freeCapacityMB", -1);
            info. systemAreaCapacityMB = JsonUtils.getInteger(jsonObject, "systemAreaCapacityMB", -1);
            // formatting alone passes null as its default, not the "" used by the other defaulted
            // string keys.
            info. formatting = JsonUtils.getString(jsonObject, "formatting", null);
            info. available = JsonUtils.getString(jsonObject, "isAvailable", "");
            return info;
        }



        /**
         * Mirrors fromJson key for key, including "isAvailable" for available, into a new
         * JSONObject on each call.
         */
        @Override
        public JSONObject toJson(StorageInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "uri", object.uri);
            JsonUtils.putStringOrNull(jsonObject, "deviceName", object.deviceName);
            JsonUtils.putStringOrNull(jsonObject, "volumeLabel", object.volumeLabel);
            JsonUtils.putStringOrNull(jsonObject, "permission", object.permission);
            JsonUtils.putStringOrNull(jsonObject, "position", object.position);
            JsonUtils.putStringOrNull(jsonObject, "formattable", object.formattable);
            JsonUtils.putString(jsonObject, "mounted", object.mounted);
            JsonUtils.putIntegerOrNull(jsonObject, "wholeCapacityMB", object.wholeCapacityMB);
            JsonUtils.putIntegerOrNull(jsonObject, "freeCapacityMB", object.freeCapacityMB);
            JsonUtils.putIntegerOrNull(jsonObject, "systemAreaCapacityMB", object.systemAreaCapacityMB);
            JsonUtils.putStringOrNull(jsonObject, "formatting", object.formatting);
            JsonUtils.putStringOrNull(jsonObject, "isAvailable", object.available);
            return jsonObject;
        }
    }
}

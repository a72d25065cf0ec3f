/*
 * Name/status pair with a singleton adapter that converts it to and from a JSONObject under the
 * keys name and status. Both keys go through the plain string helpers, and a null JSONObject or
 * item gives null.
 */
package model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class NameStatus {
    public String name;
    public String status;

    /**
     * The adapter keeps no state, so INSTANCE can be shared.
     */
    public static class NameStatusJsonAdapter implements JsonSerializer2<NameStatus> {
        public static final NameStatusJsonAdapter INSTANCE = new NameStatusJsonAdapter();

        @Override
        public NameStatus fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }
            NameStatus item = new NameStatus();
            item.name = JsonUtils.getString(jsonObject, "name");
            item.status = JsonUtils.getString(jsonObject, "status");
            return item;
        }

        @Override
        public JSONObject toJson(NameStatus item) {
            if (item == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "name", item.name);
            JsonUtils.putString(jsonObject, "status", item.status);
            return jsonObject;
        }
    }
}

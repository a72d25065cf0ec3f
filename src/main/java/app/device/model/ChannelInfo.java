/*
 * Holds a channel's shift, direct remote number and display number, and maps them to and from a
 * JSONObject through a stateless shared serializer instance. BroadcastSelection's serializer calls
 * it for its nested "channel" object.
 */
package app.device.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class ChannelInfo {
    public String shift;
    public Integer directRemoteNum;
    public String dispNum;

    public static class ChannelInfoJson implements JsonSerializer<ChannelInfo> {

        public static final ChannelInfoJson INSTANCE = new ChannelInfoJson();

        @Override
        public ChannelInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            ChannelInfo result = new ChannelInfo();
            result.shift = JsonUtils.getStringOrDefault(json, "shift", null);
            // A missing number reads as -1, not null, and toJson writes back whatever the field
            // holds. So a channel parsed without this key is written out with -1.
            result.directRemoteNum = JsonUtils.getIntegerOrDefault(json, "directRemoteNum", -1);
            result.dispNum = JsonUtils.getStringOrDefault(json, "dispNum", null);
            return result;
        }

        @Override
        public JSONObject toJson(ChannelInfo data) {
            if (data == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // shift, directRemoteNum と dispNum はnullの場合もある
            JsonUtils.putStringOrNull(json, "shift", data.shift);
            JsonUtils.putIntegerOrNull(json, "directRemoteNum", data.directRemoteNum);
            JsonUtils.putStringOrNull(json, "dispNum", data.dispNum);
            return json;
        }
    }
}

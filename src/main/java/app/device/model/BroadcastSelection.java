/*
 * Holds one broadcast selection (channel, source, source type, frequency name and a visibility
 * flag) and converts it to and from an org.json object through a stateless shared serializer
 * instance. The nested channel is handed to ChannelInfo's serializer in both directions. When
 * reading, any absent key becomes null, except the visibility flag, which becomes false.
 */
package app.device.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class BroadcastSelection {
    public ChannelInfo channel;
    public String source;
    public String sourceType;
    public String broadcastFreqName;
    public Boolean ignoreVisibilitySettings;

    public static class BroadcastSelectionJson implements JsonSerializer<BroadcastSelection> {

        public static final BroadcastSelectionJson INSTANCE = new BroadcastSelectionJson();

        @Override
        public BroadcastSelection fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            BroadcastSelection result = new BroadcastSelection();
            // With no "channel" key the default null is passed on, and ChannelInfoJson.fromJson
            // returns null for null input, so the field ends up null.
            result.channel = ChannelInfo.ChannelInfoJson.INSTANCE.fromJson(JsonUtils.getJsonObjectOrDefault(json, "channel", null));
            result.source = JsonUtils.getStringOrDefault(json, "source", null);
            result.sourceType = JsonUtils.getStringOrDefault(json, "sourceType", null);
            result.broadcastFreqName = JsonUtils.getStringOrDefault(json, "broadcastFreqName", null);
            // A missing flag reads as false rather than null, unlike the string fields above.
            result.ignoreVisibilitySettings = JsonUtils.getBooleanOrDefault(json, "ignoreVisibilitySettings", false);
            return result;
        }

        @Override
        public JSONObject toJson(BroadcastSelection data) {
            if (data == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // A null channel makes ChannelInfoJson.toJson return null; how a null object is stored
            // is left to putJsonObject.
            JsonUtils.putJsonObject(json, "channel", ChannelInfo.ChannelInfoJson.INSTANCE.toJson(data.channel));
            // source, sourceType, broadcastFreqName, ignoreVisibilitySettings どれもnullの場合もある
            JsonUtils.putStringOrNull(json, "source", data.source);
            JsonUtils.putStringOrNull(json, "sourceType", data.sourceType);
            JsonUtils.putStringOrNull(json, "broadcastFreqName", data.broadcastFreqName);
            JsonUtils.putBoolean(json, "ignoreVisibilitySettings", data.ignoreVisibilitySettings);
            return json;
        }
    }
}

/*
 * Describes a recording's state: a nested PlayPosition, an array of AutoRecordingInfo and several
 * string-valued flags. Its mapper delegates each nested part to the singleton mapper of that type,
 * reading and writing the same keys in both directions. Any absent piece, whether a missing key, a
 * null list or a null nested object, stays null in each direction instead of failing.
 */
package app.media;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class RecordingState {

    public PlayPosition position;
    public AutoRecordingInfo[] autoRecordingInfo;
    public String recordingQuality;
    /**
     * Flags such as isOverridable and isRecording are kept as raw strings, not parsed to booleans.
     */
    public String isOverridable;
    public String toBeConverted;
    public String isRecording;
    public String requester;

    public static class RecordingStateJson implements JsonSerializer2<RecordingState> {

        public static final RecordingStateJson INSTANCE = new RecordingStateJson();

        @Override
        public RecordingState fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            RecordingState state = new RecordingState();
            // A missing "position" key yields a null object, which PlayPositionJson maps to a null
            // position.
            state.position = PlayPosition.PlayPositionJson.INSTANCE.fromJson(JsonUtils.optJSONObject(json, "position", null));
            List<AutoRecordingInfo> infoList = JsonUtils.fromJsonArray(
                    JsonUtils.optJSONArray(json, "autoRecordingInfo", null),
                    AutoRecordingInfo.AutoRecordingInfoJson.INSTANCE);
            // The list from fromJsonArray is copied into an exactly sized array; a null list stays
            // a null array.
            state.autoRecordingInfo = infoList == null ? null
                    : infoList.toArray(new AutoRecordingInfo[infoList.size()]);
            // Each string field defaults to null when its key is absent.
            state.recordingQuality = JsonUtils.optString(json, "recordingQuality", null);
            state.isOverridable = JsonUtils.optString(json, "isOverridable", null);
            state.toBeConverted = JsonUtils.optString(json, "toBeConverted", null);
            state.isRecording = JsonUtils.optString(json, "isRecording", null);
            state.requester = JsonUtils.optString(json, "requester", null);
            return state;
        }

        @Override
        public JSONObject toJson(RecordingState state) {
            if (state == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // A null position makes PlayPositionJson return null, which is passed to the optional
            // put form.
            JsonUtils.putOptJSONObject(json, "position", PlayPosition.PlayPositionJson.INSTANCE.toJson(state.position));
            // The array is converted with the same AutoRecordingInfo mapper that fromJson uses,
            // keeping both directions symmetric.
            JsonUtils.putOptJSONArray(json, "autoRecordingInfo",
                    JsonUtils.toJsonArray(state.autoRecordingInfo, AutoRecordingInfo.AutoRecordingInfoJson.INSTANCE));
            JsonUtils.putOptString(json, "recordingQuality", state.recordingQuality);
            JsonUtils.putOptString(json, "isOverridable", state.isOverridable);
            JsonUtils.putOptString(json, "toBeConverted", state.toBeConverted);
            JsonUtils.putOptString(json, "isRecording", state.isRecording);
            JsonUtils.putOptString(json, "requester", state.requester);
            return json;
        }
    }


}

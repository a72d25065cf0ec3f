/*
 * Holds the recording state as one status string, and its nested Converter maps it to and from a
 * JSON object whose only key is "status". toJson and fromJson use that same key, so one method's
 * output is the other's input.
 */
package com.draratro.scalar.webapi.service.recording.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * @name RecordingStatus
 *
 * <p> Current recording state.
 */
public class RecordingStatus {
    /**
     * Status of recording processing
     */
    public String status;

    /**
     * RecordingStatus.Converter is object for conversion between {@link RecordingStatus}
     * and {@link JSONObject}.
     */
    public static class Converter extends JsonConverter<RecordingStatus> {

        @Override
        public JSONObject toJson(final RecordingStatus instance) {
            // A null instance yields null rather than an empty JSON object.
            if (instance == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            putRequired(json, "status", instance.status);
            return json;
        }

        @Override
        public RecordingStatus fromJson(final JSONObject json) {
            if (json == null) {
                return null;
            }
            RecordingStatus struct = new RecordingStatus();
            // No default value is passed for "status", so the result for an absent key rests on
            // JsonUtil.getString alone.
            struct.status = JsonUtil.getString(json, "status");
            return struct;
        }
    }
}

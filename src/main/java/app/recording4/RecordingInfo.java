/*
 * Describes a timer recording request or reservation and converts it to and from a JSONObject
 * through a shared converter instance. fromJson reads every field from its key, and uri is the
 * only one read without a fallback value. toJson writes every field back under the same key it was
 * read from. Only uri goes through the plain putString; every other field uses an optional put.
 */
package app.recording4;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

/**
 * All fields are String or Integer, so any of them may be null on an instance built in code rather
 * than parsed.
 */
public class RecordingInfo {

	public static class RecordingInfoJsonConverter implements JsonSerializer2<RecordingInfo> {

		public static final RecordingInfoJsonConverter INSTANCE = new RecordingInfoJsonConverter();

		@Override
		public RecordingInfo fromJson(JSONObject jsonObject) {
			// Null JSON yields null rather than an empty RecordingInfo.
			if (jsonObject == null) return null;

			RecordingInfo recordingInfo = new RecordingInfo();

			// Worked example: an object holding only {"uri":"u"} parses to type "recording",
			// durationSec 0, repeatType "1" and quality "DR". The three track indexes become -1
			// and every other field is null.
			recordingInfo.type = JsonUtils.getString(jsonObject, "type", "recording");
			// uri is the only key read without a fallback value, which matches the one
			// unconditional put in toJson.
			recordingInfo.uri = JsonUtils.getString(jsonObject, "uri");
			recordingInfo.title = JsonUtils.getString(jsonObject, "title", null);
			recordingInfo.startDateTime = JsonUtils.getString(jsonObject, "startDateTime", null);
			recordingInfo.durationSec = JsonUtils.getInteger(jsonObject, "durationSec", 0);
			recordingInfo.repeatType = JsonUtils.getString(jsonObject, "repeatType", "1");
			recordingInfo.quality = JsonUtils.getString(jsonObject, "quality", "DR");
			recordingInfo.eventId = JsonUtils.getString(jsonObject, "eventId", null);
			recordingInfo.recordingId = JsonUtils.getString(jsonObject, "id", null);
			recordingInfo.avoidDoubleRecording = JsonUtils.getString(jsonObject, "avoidDoubleRecording", null);
			recordingInfo.mode = JsonUtils.getString(jsonObject, "mode", null);
			recordingInfo.priority = JsonUtils.getString(jsonObject, "priority", null);
			recordingInfo.storageUri = JsonUtils.getString(jsonObject, "storageUri", null);

			recordingInfo.overrideSetting = JsonUtils.getString(jsonObject, "override", null);
			recordingInfo.autoTransfer = JsonUtils.getString(jsonObject, "autoTransfer", null);
			recordingInfo.trackedTitle = JsonUtils.getString(jsonObject, "trackedTitle", null);
			// The -1 fallback for a missing track index keeps it apart from a real index of 0.
			recordingInfo.videoIndex = JsonUtils.getInteger(jsonObject, "videoIndex", -1);
			recordingInfo.audioIndex = JsonUtils.getInteger(jsonObject, "audioIndex", -1);
			recordingInfo.subtitleIndex = JsonUtils.getInteger(jsonObject, "subtitleIndex", -1);
			recordingInfo.groupId = JsonUtils.getString(jsonObject, "groupId", null);

			return recordingInfo;
		}

		@Override
		public JSONObject toJson(RecordingInfo order) {
			// Null input yields null.
			if (order == null) return null;

			JSONObject jsonObject = new JSONObject();

			// A parsed object has non-null defaults for type, durationSec, repeatType, quality and
			// the three track indexes. Those values reach the optional puts even when the source
			// JSON had no such keys.
			JsonUtils.putOptionalString(jsonObject,"type", order.type);
			JsonUtils.putString(jsonObject, "uri", order.uri);
			JsonUtils.putOptionalString(jsonObject, "title", order.title);
			JsonUtils.putOptionalString(jsonObject, "startDateTime", order.startDateTime);
			JsonUtils.putOptionalInteger(jsonObject, "durationSec", order.durationSec);
			JsonUtils.putOptionalString(jsonObject, "repeatType", order.repeatType);
			JsonUtils.putOptionalString(jsonObject, "quality", order.quality);
			JsonUtils.putOptionalString(jsonObject, "eventId", order.eventId);
			JsonUtils.putOptionalString(jsonObject, "id", order.recordingId);
			JsonUtils.putOptionalString(jsonObject, "avoidDoubleRecording", order.avoidDoubleRecording);
			JsonUtils.putOptionalString(jsonObject, "mode", order.mode);
			JsonUtils.putOptionalString(jsonObject, "priority", order.priority);
			JsonUtils.putOptionalString(jsonObject, "storageUri", order.storageUri);

			JsonUtils.putOptionalString(jsonObject, "override", order.overrideSetting);
			JsonUtils.putOptionalString(jsonObject, "autoTransfer", order.autoTransfer);
			JsonUtils.putOptionalString(jsonObject, "trackedTitle", order.trackedTitle);
			JsonUtils.putOptionalInteger(jsonObject, "videoIndex", order.videoIndex);
			JsonUtils.putOptionalInteger(jsonObject, "audioIndex", order.audioIndex);
			JsonUtils.putOptionalInteger(jsonObject, "subtitleIndex", order.subtitleIndex);
			JsonUtils.putOptionalString(jsonObject,"groupId", order.groupId);

			return jsonObject;
		}
	}

    /**
     * Timer recording type. (Default "recording")
     */
    public String type;

    /**
     * Target URI.
     */
    public String uri;

    /**
     * Program title.
     */
    public String title;

    /**
     * Start date and time of the schedule.
     */
    public String startDateTime;


    /**
     * Duration of the program in seconds. (Default 0)
     */
    public Integer durationSec;

    /**
     * Determines how the recording shall repeat. (Default "1")
     */
    public String repeatType;

    /**
     * Recording quality. (Default "DR")
     */
    public String quality;

    /**
     * EPG event id.
     */
    public String eventId;

    /**
     * Recording reservation id, stored under "id".
     */
    public String recordingId;

    /**
     * avoidDoubleRecording, mode and priority are kept as raw strings under keys of the same
     * names. Each is null when its key is absent.
     */
    public String avoidDoubleRecording;

    public String mode;

    public String priority;

    /**
     * URI of the recording destination storage.
     */
    public String storageUri;

    /**
     * Stored under "override".
     */
    public String overrideSetting;

    /**
     * autoTransfer and trackedTitle also hold raw strings from keys of the same names, and each is
     * null when absent.
     */
    public String autoTransfer;

    public String trackedTitle;

    /**
     * Video track index. (Default -1)
     */
    public Integer videoIndex;

    /**
     * Audio track index. (Default -1)
     */
    public Integer audioIndex;


    /**
     * Subtitle track index. (Default -1)
     */
    public Integer subtitleIndex;

    /**
     * Group ID
     */
    public String groupId;
}

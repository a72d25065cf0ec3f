/*
 * Holds the metadata of one recorded content item, with a serializer that converts it to and from
 * JSON. fromJson reads uri with getString and every other key with a default: -1 for most numbers,
 * 0 for index, "" for most strings, "auto" or "visible" for the visibility fields, false for flags
 * and null for arrays. toJson writes the same keys back. productId uses the key "productID", and
 * each array field uses a singular key such as "audioCodec".
 */
package app.recording.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class RecordedItem {

    public static class RecordedItemSerializer implements JsonSerializer<RecordedItem> {
        public static final RecordedItemSerializer INSTANCE = new RecordedItemSerializer();

        @Override
        public RecordedItem fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            RecordedItem item = new RecordedItem();

            // uri is the only field read without a default.
            item.uri = JsonUtils.getString(json, "uri");
            item.title = JsonUtils.optString(json, "title", "");
            // index is the only number that defaults to 0; the other numbers default to -1.
            item.index = JsonUtils.optInt(json, "index", 0);
            item.dispNum = JsonUtils.optString(json, "dispNum", "");
            item.originalDispNum = JsonUtils.optString(json, "originalDispNum", "");
            item.tripletStr = JsonUtils.optString(json, "tripletStr", "");
            item.programNum = JsonUtils.optInt(json, "programNum", -1);
            item.programMediaType = JsonUtils.optString(json, "programMediaType", "");
            item.directRemoteNum = JsonUtils.optInt(json, "directRemoteNum", -1);
            // The EPG visibility defaults to "auto", while the other two visibility fields default
            // to "visible".
            item.epgVisibility = JsonUtils.optString(json, "epgVisibility", "auto");
            item.channelSurfingVisibility = JsonUtils.optString(json, "channelSurfingVisibility", "visible");
            item.visibility = JsonUtils.optString(json, "visibility", "visible");
            item.startDateTime = JsonUtils.optString(json, "startDateTime", "");
            item.channelName = JsonUtils.optString(json, "channelName", "");
            // A result of -1 means the key was absent or held -1; it is not the same as a
            // zero-byte file.
            item.fileSizeByte = JsonUtils.optInt(json, "fileSizeByte", -1);
            item.isProtected = JsonUtils.optBoolean(json, "isProtected", false);
            item.isAlreadyPlayed = JsonUtils.optBoolean(json, "isAlreadyPlayed", false);
            item.productId = JsonUtils.optString(json, "productID", "");
            item.contentType = JsonUtils.optString(json, "contentType", "");
            item.storageUri = JsonUtils.optString(json, "storageUri", "");
            item.videoCodec = JsonUtils.optString(json, "videoCodec", "");
            item.chapterCount = JsonUtils.optInt(json, "chapterCount", -1);
            // Duration is a double, in seconds, with -1.0 for a missing key.
            item.durationSec = JsonUtils.optDouble(json, "durationSec", -1.0d);
            // Array fields stay null when their key is missing, so callers must null-check them
            // rather than expect empty arrays.
            item.audioCodecs = JsonUtils.optStringArray(json, "audioCodec", null);
            item.audioFrequencies = JsonUtils.optStringArray(json, "audioFrequency", null);
            item.audioChannels = JsonUtils.optStringArray(json, "audioChannel", null);
            item.subtitleLanguages = JsonUtils.optStringArray(json, "subtitleLanguage", null);
            item.subtitleTitles = JsonUtils.optStringArray(json, "subtitleTitle", null);
            item.parentalRatings = JsonUtils.optStringArray(json, "parentalRating", null);
            item.parentalSystems = JsonUtils.optStringArray(json, "parentalSystem", null);
            item.parentalCountries = JsonUtils.optStringArray(json, "parentalCountry", null);
            item.sizeMB = JsonUtils.optInt(json, "sizeMB", -1);
            item.createdTime = JsonUtils.optString(json, "createdTime", "");
            item.userContentFlag = JsonUtils.optBoolean(json, "userContentFlag", false);

            return item;
        }

        @Override
        public JSONObject toJson(RecordedItem item) {
            if (item == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            // Strings are written with putOptString, while numbers, booleans and arrays use their
            // own put methods. A fromJson followed by toJson therefore writes back the defaults it
            // filled in.
            JsonUtils.putString(json, "uri", item.uri);
            JsonUtils.putOptString(json, "title", item.title);
            JsonUtils.putInt(json, "index", item.index);
            JsonUtils.putOptString(json, "dispNum", item.dispNum);
            JsonUtils.putOptString(json, "originalDispNum", item.originalDispNum);
            JsonUtils.putOptString(json, "tripletStr", item.tripletStr);
            JsonUtils.putInt(json, "programNum", item.programNum);
            JsonUtils.putOptString(json, "programMediaType", item.programMediaType);
            JsonUtils.putInt(json, "directRemoteNum", item.directRemoteNum);
            JsonUtils.putOptString(json, "epgVisibility", item.epgVisibility);
            JsonUtils.putOptString(json, "channelSurfingVisibility", item.channelSurfingVisibility);
            JsonUtils.putOptString(json, "visibility", item.visibility);
            JsonUtils.putOptString(json, "startDateTime", item.startDateTime);
            JsonUtils.putOptString(json, "channelName", item.channelName);
            JsonUtils.putInt(json, "fileSizeByte", item.fileSizeByte);
            JsonUtils.putBoolean(json, "isProtected", item.isProtected);
            JsonUtils.putBoolean(json, "isAlreadyPlayed", item.isAlreadyPlayed);
            // The field name differs from the key: productId is written as "productID", the same
            // key fromJson reads.
            JsonUtils.putOptString(json, "productID", item.productId);
            JsonUtils.putOptString(json, "contentType", item.contentType);
            JsonUtils.putOptString(json, "storageUri", item.storageUri);
            JsonUtils.putOptString(json, "videoCodec", item.videoCodec);
            JsonUtils.putInt(json, "chapterCount", item.chapterCount);
            JsonUtils.putDouble(json, "durationSec", item.durationSec);
            JsonUtils.putStringArray(json, "audioCodec", item.audioCodecs);
            JsonUtils.putStringArray(json, "audioFrequency", item.audioFrequencies);
            JsonUtils.putStringArray(json, "audioChannel", item.audioChannels);
            JsonUtils.putStringArray(json, "subtitleLanguage", item.subtitleLanguages);
            JsonUtils.putStringArray(json, "subtitleTitle", item.subtitleTitles);
            JsonUtils.putStringArray(json, "parentalRating", item.parentalRatings);
            JsonUtils.putStringArray(json, "parentalSystem", item.parentalSystems);
            JsonUtils.putStringArray(json, "parentalCountry", item.parentalCountries);
            JsonUtils.putInt(json, "sizeMB", item.sizeMB);
            JsonUtils.putOptString(json, "createdTime", item.createdTime);
            JsonUtils.putBoolean(json, "userContentFlag", item.userContentFlag);

            return json;
        }
    }

    public String uri;
    public String title;
    /**
     * Boxed types let an item built by hand hold null numbers and flags, whereas fromJson always
     * fills them with defaults.
     */
    public Integer index;
    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programMediaType;
    public Integer directRemoteNum;
    public String epgVisibility;
    public String channelSurfingVisibility;
    public String visibility;
    public String startDateTime;
    public String channelName;
    public Integer fileSizeByte;
    public Boolean isProtected;
    public Boolean isAlreadyPlayed;
    public String productId;
    public String contentType;
    public String storageUri;
    public String videoCodec;
    public Integer chapterCount;
    public Double durationSec;

    /**
     * Each array field is serialized under the singular key shown in the serializer, e.g.
     * audioCodecs as "audioCodec".
     */
    public String[] audioCodecs;
    public String[] audioFrequencies;
    public String[] audioChannels;
    public String[] subtitleLanguages;
    public String[] subtitleTitles;
    public String[] parentalRatings;
    public String[] parentalSystems;
    public String[] parentalCountries;

    /**
     * sizeMB is kept apart from fileSizeByte, and each defaults to -1 independently.
     */
    public Integer sizeMB;
    public String createdTime;
    public Boolean userContentFlag;

}

/*
 * Holds one entry in a program list, with a serializer converting it to and from JSON. uri, title
 * and index are read with the get* helpers. The rest are read with opt* helpers and defaults: ""
 * for text, -1 for numbers and false for the two flags. The shared INSTANCE returns null for null
 * input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class ProgramItem {


    public String uri;
    public String title;
    public Integer index;

    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programMediaType;
    public Integer directRemoteNum;
    public String startDateTime;
    public Integer durationSec;
    public String channelName;
    public Integer fileSizeByte;
    public Boolean isProtected;
    public Boolean isAlreadyPlayed;

    public static class ProgramItemSerializer implements JsonSerializer<ProgramItem> {
        public static final ProgramItemSerializer INSTANCE = new ProgramItemSerializer();

        @Override
        public ProgramItem fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            ProgramItem item = new ProgramItem();
            // These three fields, including the integer index, are read without defaults.
            item.uri = JsonUtils.getString(jsonObject, "uri");
            item.title = JsonUtils.getString(jsonObject, "title");
            item.index = JsonUtils.getInt(jsonObject, "index");

            item.dispNum = JsonUtils.optString(jsonObject, "dispNum", "");
            item.originalDispNum = JsonUtils.optString(jsonObject, "originalDispNum", "");
            item.tripletStr = JsonUtils.optString(jsonObject, "tripletStr", "");
            // Missing numeric keys (programNum, directRemoteNum, durationSec, fileSizeByte) become
            // -1. fileSizeByte is an Integer field.
            item.programNum = JsonUtils.optInt(jsonObject, "programNum", -1);
            item.programMediaType = JsonUtils.optString(jsonObject, "programMediaType", "");
            item.directRemoteNum = JsonUtils.optInt(jsonObject, "directRemoteNum", -1);
            item.startDateTime = JsonUtils.optString(jsonObject, "startDateTime", "");
            item.durationSec = JsonUtils.optInt(jsonObject, "durationSec", -1);
            item.channelName = JsonUtils.optString(jsonObject, "channelName", "");
            item.fileSizeByte = JsonUtils.optInt(jsonObject, "fileSizeByte", -1);
            // Missing flag keys become false. For example, an item without "isProtected" is
            // treated as not protected.
            item.isProtected = JsonUtils.optBoolean(jsonObject, "isProtected", false);
            item.isAlreadyPlayed = JsonUtils.optBoolean(jsonObject, "isAlreadyPlayed", false);

            return item;
        }

        @Override
        public JSONObject toJson(ProgramItem item) {
            if (item == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // The required fields use plain put helpers, mirroring the get reads in fromJson.
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putString(jsonObject, "title", item.title);
            JsonUtils.putInt(jsonObject, "index", item.index);

            // Optional fields use putOpt* helpers under the same key names that fromJson reads.
            JsonUtils.putOptString(jsonObject, "dispNum", item.dispNum);
            JsonUtils.putOptString(jsonObject, "originalDispNum", item.originalDispNum);
            JsonUtils.putOptString(jsonObject, "tripletStr", item.tripletStr);
            JsonUtils.putOptInt(jsonObject, "programNum", item.programNum);
            JsonUtils.putOptString(jsonObject, "programMediaType", item.programMediaType);
            JsonUtils.putOptInt(jsonObject, "directRemoteNum", item.directRemoteNum);
            JsonUtils.putOptString(jsonObject, "startDateTime", item.startDateTime);
            JsonUtils.putOptInt(jsonObject, "durationSec", item.durationSec);
            JsonUtils.putOptString(jsonObject, "channelName", item.channelName);
            JsonUtils.putOptInt(jsonObject, "fileSizeByte", item.fileSizeByte);
            JsonUtils.putOptBoolean(jsonObject, "isProtected", item.isProtected);
            JsonUtils.putOptBoolean(jsonObject, "isAlreadyPlayed", item.isAlreadyPlayed);

            return jsonObject;
        }
    }
}

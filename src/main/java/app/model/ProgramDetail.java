/*
 * Holds the details of one program as JSON fields, with a serializer that converts them in both
 * directions. uri, source and title are read with the get* helpers. Every other field is read with
 * an opt* helper and a default: "" for text, -1 for numbers and "1.0" for playSpeed. The three
 * bivl fields use snake-case JSON keys such as "bivl_serviceId". The shared INSTANCE returns null
 * for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class ProgramDetail {


    public String uri;
    public String source;
    public String title;

    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programTitle;
    public String startDateTime;
    public Integer durationSec;
    public String mediaType;
    public String playSpeed;
    public String bivlServiceId;
    public String bivlAssetId;
    public String bivlProvider;

    public static class ProgramDetailSerializer implements JsonSerializer<ProgramDetail> {
        public static final ProgramDetailSerializer INSTANCE = new ProgramDetailSerializer();

        @Override
        public ProgramDetail fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            ProgramDetail detail = new ProgramDetail();
            // These three fields are read with no default value, unlike the fields below.
            detail.uri = JsonUtils.getString(jsonObject, "uri");
            detail.source = JsonUtils.getString(jsonObject, "source");
            detail.title = JsonUtils.getString(jsonObject, "title");
            detail.dispNum = JsonUtils.optString(jsonObject, "dispNum", "");
            detail.originalDispNum = JsonUtils.optString(jsonObject, "originalDispNum", "");
            detail.tripletStr = JsonUtils.optString(jsonObject, "tripletStr", "");
            // Numeric fields default to -1 when their key is missing. For example, an object
            // without "durationSec" yields durationSec -1.
            detail.programNum = JsonUtils.optInt(jsonObject, "programNum", -1);
            detail.programTitle = JsonUtils.optString(jsonObject, "programTitle", "");
            detail.startDateTime = JsonUtils.optString(jsonObject, "startDateTime", "");
            detail.durationSec = JsonUtils.optInt(jsonObject, "durationSec", -1);
            detail.mediaType = JsonUtils.optString(jsonObject, "mediaType", "");
            // A missing playSpeed becomes the string "1.0", not an empty string.
            detail.playSpeed = JsonUtils.optString(jsonObject, "playSpeed", "1.0");
            // The JSON keys here use underscores ("bivl_serviceId"), while the fields use camel
            // case.
            detail.bivlServiceId = JsonUtils.optString(jsonObject, "bivl_serviceId", "");
            detail.bivlAssetId = JsonUtils.optString(jsonObject, "bivl_assetId", "");
            detail.bivlProvider = JsonUtils.optString(jsonObject, "bivl_provider", "");

            return detail;
        }

        @Override
        public JSONObject toJson(ProgramDetail detail) {
            if (detail == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Writes the three base keys with the plain put helpers, matching the get reads in
            // fromJson.
            JsonUtils.putString(jsonObject, "uri", detail.uri);
            JsonUtils.putString(jsonObject, "source", detail.source);
            JsonUtils.putString(jsonObject, "title", detail.title);

            // Optional fields go through putOpt* helpers under the same keys that fromJson reads,
            // including the bivl_ names.
            JsonUtils.putOptString(jsonObject, "dispNum", detail.dispNum);
            JsonUtils.putOptString(jsonObject, "originalDispNum", detail.originalDispNum);
            JsonUtils.putOptString(jsonObject, "tripletStr", detail.tripletStr);
            JsonUtils.putOptInt(jsonObject, "programNum", detail.programNum);
            JsonUtils.putOptString(jsonObject, "programTitle", detail.programTitle);
            JsonUtils.putOptString(jsonObject, "startDateTime", detail.startDateTime);
            JsonUtils.putOptInt(jsonObject, "durationSec", detail.durationSec);
            JsonUtils.putOptString(jsonObject, "mediaType", detail.mediaType);
            JsonUtils.putOptString(jsonObject, "playSpeed", detail.playSpeed);
            JsonUtils.putOptString(jsonObject, "bivl_serviceId", detail.bivlServiceId);
            JsonUtils.putOptString(jsonObject, "bivl_assetId", detail.bivlAssetId);
            JsonUtils.putOptString(jsonObject, "bivl_provider", detail.bivlProvider);

            return jsonObject;
        }
    }
}

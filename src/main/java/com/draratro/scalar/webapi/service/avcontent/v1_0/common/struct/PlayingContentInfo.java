/*
 * Holds details of one item and converts them to and from org.json through the nested Converter.
 * toJson writes uri, source and title via putRequired and the twelve other fields via putOptional.
 * fromJson reads the same keys back, the required three without a fallback and the rest with one.
 * Null maps to null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class PlayingContentInfo {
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
    /**
     * Kept as a String, not a number; fromJson falls back to "1.0", the only optional field here
     * whose fallback is neither "" nor -1.
     */
    public String playSpeed;
    /**
     * These field names equal their JSON keys, underscore included, and all three fall back to ""
     * on read.
     */
    public String bivl_serviceId;
    public String bivl_assetId;
    public String bivl_provider;

    public static class Converter extends JsonConverter<PlayingContentInfo> {
        public Converter() {
        }

        public JSONObject toJson(PlayingContentInfo output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
                this.putRequired(obj, "source", output.source);
                this.putRequired(obj, "title", output.title);
                this.putOptional(obj, "dispNum", output.dispNum);
                this.putOptional(obj, "originalDispNum", output.originalDispNum);
                this.putOptional(obj, "tripletStr", output.tripletStr);
                this.putOptional(obj, "programNum", output.programNum);
                this.putOptional(obj, "programTitle", output.programTitle);
                this.putOptional(obj, "startDateTime", output.startDateTime);
                this.putOptional(obj, "durationSec", output.durationSec);
                this.putOptional(obj, "mediaType", output.mediaType);
                this.putOptional(obj, "playSpeed", output.playSpeed);
                this.putOptional(obj, "bivl_serviceId", output.bivl_serviceId);
                this.putOptional(obj, "bivl_assetId", output.bivl_assetId);
                this.putOptional(obj, "bivl_provider", output.bivl_provider);
            }

            return obj;
        }

        /**
         * Example: {"uri":"u","source":"s","title":"t"} yields programNum -1, durationSec -1,
         * playSpeed "1.0" and every other optional string "".
         */
        public PlayingContentInfo fromJson(JSONObject obj) {
            PlayingContentInfo output;
            if (obj == null) {
                output = null;
            } else {
                output = new PlayingContentInfo();
                output.uri = JsonUtil.getString(obj, "uri");
                output.source = JsonUtil.getString(obj, "source");
                output.title = JsonUtil.getString(obj, "title");
                output.dispNum = JsonUtil.getString(obj, "dispNum", "");
                output.originalDispNum = JsonUtil.getString(obj, "originalDispNum", "");
                output.tripletStr = JsonUtil.getString(obj, "tripletStr", "");
                output.programNum = JsonUtil.getInt(obj, "programNum", -1);
                output.programTitle = JsonUtil.getString(obj, "programTitle", "");
                output.startDateTime = JsonUtil.getString(obj, "startDateTime", "");
                output.durationSec = JsonUtil.getInt(obj, "durationSec", -1);
                output.mediaType = JsonUtil.getString(obj, "mediaType", "");
                output.playSpeed = JsonUtil.getString(obj, "playSpeed", "1.0");
                output.bivl_serviceId = JsonUtil.getString(obj, "bivl_serviceId", "");
                output.bivl_assetId = JsonUtil.getString(obj, "bivl_assetId", "");
                output.bivl_provider = JsonUtil.getString(obj, "bivl_provider", "");
            }

            return output;
        }
    }
}

/*
 * Holds one content entry and converts it to and from org.json objects through the nested
 * Converter. toJson writes each field under a key equal to its name, and fromJson reads the same
 * keys back, so a Content round-trips under matching keys. Both directions return null for null
 * input rather than building an empty object. Every field is a boxed type, so each can be null
 * until set or decoded.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class Content {
    public String uri;
    public String title;
    /**
     * Boxed Integer read in fromJson with no fallback, unlike programNum and the other optional
     * integers.
     */
    public Integer index;
    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    /**
     * fromJson passes -1 as the fallback here, as it does for directRemoteNum, durationSec and
     * fileSizeByte.
     */
    public Integer programNum;
    public String programMediaType;
    public Integer directRemoteNum;
    public String startDateTime;
    public Integer durationSec;
    public String channelName;
    public Integer fileSizeByte;
    /**
     * Both flags fall back to false in fromJson, so a decoded object cannot tell an absent flag
     * from an explicit false.
     */
    public Boolean isProtected;
    public Boolean isAlreadyPlayed;

    public static class Converter extends JsonConverter<Content> {
        public Converter() {
        }

        /**
         * Returns null for a null Content; otherwise writes keys in field order, uri, title and
         * index via putRequired and the remaining twelve via putOptional.
         */
        public JSONObject toJson(Content output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
                this.putRequired(obj, "title", output.title);
                this.putRequired(obj, "index", output.index);
                this.putOptional(obj, "dispNum", output.dispNum);
                this.putOptional(obj, "originalDispNum", output.originalDispNum);
                this.putOptional(obj, "tripletStr", output.tripletStr);
                this.putOptional(obj, "programNum", output.programNum);
                this.putOptional(obj, "programMediaType", output.programMediaType);
                this.putOptional(obj, "directRemoteNum", output.directRemoteNum);
                this.putOptional(obj, "startDateTime", output.startDateTime);
                this.putOptional(obj, "durationSec", output.durationSec);
                this.putOptional(obj, "channelName", output.channelName);
                this.putOptional(obj, "fileSizeByte", output.fileSizeByte);
                this.putOptional(obj, "isProtected", output.isProtected);
                this.putOptional(obj, "isAlreadyPlayed", output.isAlreadyPlayed);
            }

            return obj;
        }

        /**
         * Required keys use the two-argument getters; the rest pass a fallback: "" for strings, -1
         * for integers, false for booleans. For example, {"uri":"u","title":"t","index":3} yields
         * programNum -1, channelName "" and isProtected false.
         */
        public Content fromJson(JSONObject obj) {
            Content output;
            if (obj == null) {
                output = null;
            } else {
                output = new Content();
                output.uri = JsonUtil.getString(obj, "uri");
                output.title = JsonUtil.getString(obj, "title");
                output.index = JsonUtil.getInt(obj, "index");
                output.dispNum = JsonUtil.getString(obj, "dispNum", "");
                output.originalDispNum = JsonUtil.getString(obj, "originalDispNum", "");
                output.tripletStr = JsonUtil.getString(obj, "tripletStr", "");
                output.programNum = JsonUtil.getInt(obj, "programNum", -1);
                output.programMediaType = JsonUtil.getString(obj, "programMediaType", "");
                output.directRemoteNum = JsonUtil.getInt(obj, "directRemoteNum", -1);
                output.startDateTime = JsonUtil.getString(obj, "startDateTime", "");
                output.durationSec = JsonUtil.getInt(obj, "durationSec", -1);
                output.channelName = JsonUtil.getString(obj, "channelName", "");
                output.fileSizeByte = JsonUtil.getInt(obj, "fileSizeByte", -1);
                output.isProtected = JsonUtil.getBoolean(obj, "isProtected", false);
                output.isAlreadyPlayed = JsonUtil.getBoolean(obj, "isAlreadyPlayed", false);
            }

            return output;
        }
    }
}

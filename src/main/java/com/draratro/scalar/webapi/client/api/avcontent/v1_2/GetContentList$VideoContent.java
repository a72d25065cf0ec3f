/*
 * Reads the video-file fields from one JSON object of a content list without throwing on missing
 * keys. Scalar fields use the opt accessors, and each array field goes through getStringArray, so
 * none of the eight arrays is ever null. Strings default to empty and the flag to false.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentList$VideoContent {
    public final String productID;
    public final String contentType;
    public final String storageUri;
    public final String videoCodec;
    public final String[] audioCodec;
    public final String[] audioFrequency;
    public final String[] audioChannel;
    public final String[] subtitleLanguage;
    public final String[] subtitleTitle;
    public final String[] parentalRating;
    public final String[] parentalSystem;
    public final String[] parentalCountry;
    public final int chapterCount;
    public final double durationSec;
    public final int sizeMB;
    public final String createdTime;
    public final boolean usersContentFlag;
    GetContentList$VideoContent(JSONObject content) {
        productID = content.optString("productID");
        contentType = content.optString("contentType");
        storageUri = content.optString("storageUri");
        videoCodec = content.optString("videoCodec");
        // Unlike the TV and USB readers, absent numbers here become 0 for chapterCount and sizeMB
        // and NaN for durationSec, not -1.
        chapterCount = content.optInt("chapterCount");
        durationSec = content.optDouble("durationSec");
        audioCodec = getStringArray(content, "audioCodec");
        audioFrequency = getStringArray(content, "audioFrequency");
        audioChannel = getStringArray(content, "audioChannel");
        subtitleLanguage = getStringArray(content, "subtitleLanguage");
        subtitleTitle = getStringArray(content, "subtitleTitle");
        parentalRating = getStringArray(content, "parentalRating");
        parentalSystem = getStringArray(content, "parentalSystem");
        parentalCountry = getStringArray(content, "parentalCountry");
        sizeMB = content.optInt("sizeMB");
        createdTime = content.optString("createdTime");
        // The JSON key read here is "userContentFlag", which differs from the field name.
        usersContentFlag = content.optBoolean("userContentFlag");
    }

    /**
     * Copies the strings of the JSON array under key, or returns an empty array when the key is
     * absent or not an array. An element that getString rejects is logged and skipped, so the
     * result can be shorter than the JSON array.
     */
    private String[] getStringArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (null != array) {
            List<String> strings = new ArrayList<String>();
            for (int i = 0; i < array.length(); ++i) {
                try {
                    strings.add(array.getString(i));
                } catch (JSONException e) {
                    ScalarLogger.stackTrace(e);
                }
            }
            // The empty array only supplies the element type; toArray allocates an array of the
            // right size.
            return strings.toArray(new String[0]);
        }
        else{
            return new String[0];
        }
    }
}

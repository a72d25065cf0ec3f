/*
 * Reads the recorded-file fields from one JSON object of a content list without throwing on
 * missing keys.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import org.json.JSONObject;

public class GetContentList$UsbContent {
    public final String startDateTime;
    public final int durationSec;
    public final String channelName;
    public final long fileSizeByte;
    public final boolean isProtected;
    public final boolean isAlreadyPlayed;
    GetContentList$UsbContent(JSONObject content) {
        startDateTime = content.optString("startDateTime");
        // -1 marks a missing duration or file size, the two flags default to false, and strings
        // default to empty.
        durationSec = content.optInt("durationSec", -1);
        channelName = content.optString("channelName");
        fileSizeByte = content.optLong("fileSizeByte", -1);
        isProtected = content.optBoolean("isProtected");
        isAlreadyPlayed = content.optBoolean("isAlreadyPlayed");
    }
}

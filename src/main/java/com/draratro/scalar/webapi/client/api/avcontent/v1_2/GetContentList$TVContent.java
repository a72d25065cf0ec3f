/*
 * Reads the TV channel fields from one JSON object of a content list without throwing on missing
 * keys: absent strings become empty, and absent or non-numeric numbers become -1.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import org.json.JSONObject;

public class GetContentList$TVContent {
    public final String dispNum;
    public final String originalDispNum;
    public final String tripletStr;
    public final int programNum;
    public final String programMediaType;
    public final int directRemoteNum;
    public final String epgVisibility;
    public final String channelSurfingVisibility;
    public final String visibility;
    GetContentList$TVContent(JSONObject content) {
        dispNum = content.optString("dispNum");
        originalDispNum = content.optString("originalDispNum");
        tripletStr = content.optString("tripletStr");
        // -1 marks a programNum that is missing or not a number, so callers must check for it
        // before use.
        programNum = content.optInt("programNum", -1);
        programMediaType = content.optString("programMediaType");
        directRemoteNum = content.optInt("directRemoteNum", -1);
        // The visibility fields fall back to "auto" or "visible" rather than to an empty string
        // when their keys are absent.
        epgVisibility = content.optString("epgVisibility", "auto");
        channelSurfingVisibility = content.optString("channelSurfingVisibility", "visible");
        visibility = content.optString("visibility", "visible");
    }
}

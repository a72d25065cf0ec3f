/*
 * Adds a video to a playlist by POSTing a JSON snippet to the playlistItems API through the
 * owner's Service. get returns false only when the response is null.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

class PlaylistItemsRequestInsert {
    private final String BASE_URI = "https://www.googleapis.com/youtube/v3/playlistItems";
    final PlaylistItemsRequest owner;

    PlaylistItemsRequestInsert(PlaylistItemsRequest owner) {
        this.owner = owner;
    }

    private Uri getUrl() {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        builder.appendQueryParameter("part", "snippet");
        return builder.build();
    }

    /**
     * Fills the template by plain text replacement. For playlist PL1 and video abc the body
     * becomes
     * {"snippet":{"playlistId":"PL1","resourceId":{"kind":"youtube#video","videoId":"abc"}}},
     * stored under an empty key.
     */
    private Bundle getParams(String playlistId, String videoId) {
        final String JSON_INPUT = "{\"snippet\":{\"playlistId\":\"PLAYLIST_ID\",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":\"VIDEO_ID\"}}}";

        Bundle params = new Bundle();
        String input = JSON_INPUT.replace("PLAYLIST_ID", playlistId).replace("VIDEO_ID", videoId);
        params.putString("", input);
        return params;
    }

    public boolean get(String playlistId, String videoId) {
        Uri uri = getUrl();
        Bundle params = getParams(playlistId, videoId);
        String response = owner.service().request(uri.toString(), "POST", params);
        if(response == null){
            return false;
        }
        return true;
    }
}

/*
 * Deletes one playlist item by sending a DELETE to the playlistItems API through the owner's
 * google Service. It reports true whenever a non-null response comes back.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

class PlaylistItemsRequestDelete {
    private final String BASE_URI = "https://www.googleapis.com/youtube/v3/playlistItems";
    final PlaylistItemsRequest owner;

    PlaylistItemsRequestDelete(PlaylistItemsRequest owner) {
        this.owner = owner;
    }

    /**
     * The given value is sent as the id query parameter along with part=snippet; the params Bundle
     * passed with the request is empty.
     */
    private Uri getUrl(String videoId) {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        builder.appendQueryParameter("part", "snippet");
        builder.appendQueryParameter("id", videoId);
        return builder.build();
    }

    private Bundle getParams() {
        return new Bundle();
    }

    public boolean get(String videoId) {
        return owner.service().request(getUrl(videoId).toString(), "DELETE", getParams()) != null;
    }
}

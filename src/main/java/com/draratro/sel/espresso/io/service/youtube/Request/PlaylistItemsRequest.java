/*
 * Entry point for playlist item changes. Each call creates a one-use helper bound to this object;
 * the helper sends its request through service() and the call returns the helper's result.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class PlaylistItemsRequest {

    public PlaylistItemsRequest() {
    }

    public boolean insert(String playlistId, String videoId) {
        return new PlaylistItemsRequestInsert(this).get(playlistId, videoId);
    }

    public boolean delete(String videoId) {
        return new PlaylistItemsRequestDelete(this).get(videoId);
    }

    Service service(){
        return Sns.getInstance().service("google");
    }
}

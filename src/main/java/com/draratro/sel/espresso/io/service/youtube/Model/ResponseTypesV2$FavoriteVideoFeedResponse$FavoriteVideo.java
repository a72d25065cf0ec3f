/*
 * One favorites-feed entry, pairing the entry's own id with the video it points to.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V2.Video;

public class ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo {
	public String id; // this is the playlistItemId.
	public Video video;
}

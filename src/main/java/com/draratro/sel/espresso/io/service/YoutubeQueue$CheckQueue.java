/*
 * Background task that lists the favorite-video feed from WatchLater and returns true when any
 * item's video id equals the given id.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo;
import com.draratro.sel.espresso.io.service.youtube.WatchLater;

final /*package local*/ class YoutubeQueue$CheckQueue extends QueueHandler$BaseQueueTask {
	
	final YoutubeQueue queue;
	/*package local*/ YoutubeQueue$CheckQueue(YoutubeQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0]; 
		ResponseTypesV2$FavoriteVideoFeedResponse favoriteVideos = WatchLater.getInstance().list();
		// If the response, its data block or its item list is null, nothing can match, so the task
		// falls through to false.
		if(favoriteVideos != null && favoriteVideos.data != null && favoriteVideos.data.items != null) {
			for(ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo item : favoriteVideos.data.items) {
				// The loop returns at the first item whose video id matches; the remaining items
				// are not checked.
				if(item.video.id.equals(id)) {
						return true;
				}
			}
		}
		return false;
	}
	
}

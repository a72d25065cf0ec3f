/*
 * Wraps the signed-in user's "google" watch-later list as one shared instance with list, insert
 * and delete. Each call first checks the sign-in state, then fetches the current feed through one
 * shared WatchLaterFeedRequest. Insert takes the playlist id from that feed, and delete finds the
 * entry id for the video. The change itself goes through a new PlaylistItemsRequest. If the user
 * is signed out or no feed is returned, the result is null or false.
 */
package com.draratro.sel.espresso.io.service.youtube;

import com.draratro.log.SLog;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo;
import com.draratro.sel.espresso.io.service.youtube.Request.PlaylistItemsRequest;
import com.draratro.sel.espresso.io.service.youtube.Request.WatchLaterFeedRequest;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class WatchLater {

	private final String LOGTAG = WatchLater.class.getSimpleName();
	/**
	 * One delegate serves every call on the singleton.
	 */
	private final WatchLaterFeedRequest feedReqDelegate = new WatchLaterFeedRequest();

	/**
	 * Package-private so the holder class can build the only instance.
	 */
	WatchLater() {

	}

	public static WatchLater getInstance() {
		return WatchLater$LazyHolder.sINSTANCE;
	}

	/**
	 * Returns null when the user is signed out; otherwise it returns whatever the feed request
	 * gives.
	 */
	public ResponseTypesV2$FavoriteVideoFeedResponse list() {
		ResponseTypesV2$FavoriteVideoFeedResponse favVideos = null;

		if (service().isSignedIn()) {
			favVideos = feedReqDelegate.get();
		}

		return favVideos;
	}

	/**
	 * Fetches the whole feed only to learn the playlist id, then inserts into that playlist.
	 */
	public boolean insert(String videoId) {
		boolean success = false;

		if (service().isSignedIn()) {
			final ResponseTypesV2$FavoriteVideoFeedResponse favVideos = feedReqDelegate.get();
			if (favVideos != null && favVideos.data != null) {
				String playlistId = favVideos.data.id;
				PlaylistItemsRequest playlistReq = new PlaylistItemsRequest();
				success = playlistReq.insert(playlistId, videoId);
			}
		}

		return success;
	}

	/**
	 * The playlist item is removed by its entry id, not the video id, so the feed is scanned for
	 * the first entry whose video matches.
	 */
	public boolean delete(String videoId) {
		boolean success = false;

		if (!service().isSignedIn()) {
			return false;
		}

		ResponseTypesV2$FavoriteVideoFeedResponse favVideos = feedReqDelegate.get();

		if (favVideos != null && favVideos.data != null) {
			String favoriteId = null;
			for (ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo vi : favVideos.data.items) {
				if (vi.video.id.equals(videoId)) {
					favoriteId = vi.id;
					break;
				}
			}

			// A video not in the list is logged and reported as false, not treated as an error.
			if (favoriteId == null) {
				SLog.i(LOGTAG, "Can\'t find the video in watch later");
				success = false;
			} else {
				PlaylistItemsRequest playlistReq = new PlaylistItemsRequest();
				success = playlistReq.delete(favoriteId);
			}
		}

		return success;
	}

	Service service() {
		return Sns.getInstance().service("google");
	}

}

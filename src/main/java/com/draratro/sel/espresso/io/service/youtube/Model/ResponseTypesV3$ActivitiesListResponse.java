/*
 * A page of V3 activities that can pull video ids out of mixed activity types and absorb further
 * pages. getVideoIds reads each activity's snippet type, then reads the id from the matching
 * contentDetails branch. add appends another response's items, so pages can be merged into one
 * list before ids are extracted.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V3.Activity;

import java.util.ArrayList;
import java.util.List;

public class ResponseTypesV3$ActivitiesListResponse extends ResponseTypesV3$ResponseV3 {

	public List<Activity> items;

	/**
	 * Returns null when items is null. Types are tested with contains in the order written, so the
	 * first substring that matches picks the branch. An "upload" activity reads videoId directly,
	 * without going through a resource id. A type that matches none of the branches contributes no
	 * id.
	 */
	public List<String> getVideoIds() {
		if (items == null) {
			return null;
		}

		List<String> videoIds = new ArrayList<String>();

		for (Activity item : items) {
			String videoId = null;

			String type = item.getSnippet().getType();

			if (type.contains("bulletin")) {
				videoId = item.getContentDetails().getBulletin().getResourceId().getVideoId();
			} else if (type.contains("channelItem")) {
				videoId = item.getContentDetails().getChannelItem().getResourceId().getVideoId();
			} else if (type.contains("comment")) {
				videoId = item.getContentDetails().getComment().getResourceId().getVideoId();
			} else if (type.contains("favorite")) {
				videoId = item.getContentDetails().getFavorite().getResourceId().getVideoId();
			} else if (type.contains("like")) {
				videoId = item.getContentDetails().getLike().getResourceId().getVideoId();
			} else if (type.contains("playlistItem")) {
				videoId = item.getContentDetails().getPlaylistItem().getResourceId().getVideoId();
			} else if (type.contains("recommendation")) {
				videoId = item.getContentDetails().getRecommendation().getResourceId().getVideoId();
			} else if (type.contains("social")) {
				videoId = item.getContentDetails().getSocial().getResourceId().getVideoId();
			} else if (type.contains("subscription")) {
				videoId = item.getContentDetails().getSubscription().getResourceId().getVideoId();
			} else if (type.contains("upload")) {
				videoId = item.getContentDetails().getUpload().getVideoId();
			}

			// Drops duplicates but keeps first-seen order. For example, activities for videos x,
			// y, x give [x, y]. The list lookup is linear, so cost grows with the square of the id
			// count.
			if (videoId != null && !videoIds.contains(videoId)) {
				videoIds.add(videoId);
			}
		}

		return videoIds;
	}

	/**
	 * Ignores a null or empty response and creates the list lazily. Only items are merged;
	 * nextPageToken and pageInfo stay as they were.
	 */
	public void add(ResponseTypesV3$ActivitiesListResponse r) {
		if (r != null && r.items != null && !r.items.isEmpty()) {
			if (items == null) {
				items = new ArrayList<Activity>();
			}
			items.addAll(r.items);
		}
	}
}

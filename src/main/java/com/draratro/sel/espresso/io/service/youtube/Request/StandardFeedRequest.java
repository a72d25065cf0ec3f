/*
 * Fetches a v2 standard feed, optionally for a region, with up to 50 results through RequestV2. It
 * then logs the totals and each video's id, title, shortened description, thumbnail, player URL
 * and view count before returning the response.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.V2.Video;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.util.StringUtils;

public class StandardFeedRequest {
	private final String TAG = StandardFeedRequest.class.getSimpleName();

	private final String BASE_URI = "https://gdata.youtube.com/feeds/api/standardfeeds";
	
	/**
	 * The region comes before the feed in the path, and either is left out when null. For feed
	 * most_popular and region JP this gives BASE_URI/JP/most_popular.
	 */
	private Uri getUrl(String feed, String region) {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		if(region != null){
			builder.appendPath(region);
		}
		if(feed != null){
			builder.appendPath(feed);
		}
		return builder.build();
	}
	
	private Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("max-results", "50");
		return params;
	}
	
	public ResponseTypesV2$VideoFeedResponse get(String feed, String region){
		RequestV2<ResponseTypesV2$VideoFeedResponse> req = new RequestV2<ResponseTypesV2$VideoFeedResponse>(ResponseTypesV2$VideoFeedResponse.class);
		ResponseTypesV2$VideoFeedResponse resp = req.get(getUrl(feed, region).toString(), getParams());
		dump(resp);
		return resp;
	}

	/**
	 * A null response logs a note. A null item list logs a count of 0 and stops before the
	 * per-item lines.
	 */
	private void dump(ResponseTypesV2$VideoFeedResponse resp) {
		if(resp == null){
			SLog.i(TAG, "resp == null");
			return;
		}
		SLog.i(TAG, "totalItems : " + resp.data.totalItems + "size : " + (resp.data.items != null ? resp.data.items.size() : 0));
		if(resp.data.items == null){
			return;
		}
		for(Video item : resp.data.items){
			// Each item's number is its first index in the list. The description goes through
			// StringUtils.ellipsized with a limit argument of 20.
			SLog.i(TAG, "#" + resp.data.items.indexOf(item) + ", id : " + item.id + ", title : " + item.title + ", description : " + StringUtils.ellipsized(item.description, 20));
			SLog.i(TAG, "thumbnail : " + item.thumbnail.hqDefault + ", url : " + item.player.Default + ", videCount : " + item.viewCount);
		}
	}
}

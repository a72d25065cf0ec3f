/*
 * Fetches up to 20 videos related to a given video from its related feed through RequestV2.
 * RequestV2 adds the format query parameters and parses the reply into a video feed response.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;

public class RelatedVideoSearchRequest {

	private final String BASE_URI = "https://gdata.youtube.com/feeds/api/videos"; 
	
	/**
	 * For video id abc this gives BASE_URI/abc/related, with the id encoded as a path segment.
	 */
	private Uri getUrl(String videoId) {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(videoId);
		builder.appendPath("related");
		return builder.build();
	}

	private Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("max-results", "20");
		return params;
	}
	
	public ResponseTypesV2$VideoFeedResponse get(String videoId){
		Uri uri = getUrl(videoId);
		Bundle params = getParams();
		RequestV2<ResponseTypesV2$VideoFeedResponse> req = new RequestV2<ResponseTypesV2$VideoFeedResponse>(ResponseTypesV2$VideoFeedResponse.class);
		return req.get(uri.toString(), params);
	}

}

/*
 * Fetches the trending movies chart feed through RequestV2 with fixed parameters: 50 results, paid
 * content, English and the US region. It logs the total and item count of the reply before
 * returning it.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;
import com.draratro.log.SLog;

public class MovieFeedRequest {
	private final String TAG = MovieFeedRequest.class.getSimpleName();

	private final String BASE_URI = "https://gdata.youtube.com/feeds/api/charts/movies/trending";

	/**
	 * The URL is BASE_URI unchanged; every query parameter comes from getParams and from
	 * RequestV2.
	 */
	private Uri getUrl() {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		return builder.build();
	}

	private Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("max-results", "50");
		params.putString("paid-content", "true");
		params.putString("hl", "en");
		params.putString("region", "US");
		return params;
	}

	public ResponseTypesV2$VideoFeedResponse  get() {
		RequestV2<ResponseTypesV2$VideoFeedResponse> req = new RequestV2<ResponseTypesV2$VideoFeedResponse>(ResponseTypesV2$VideoFeedResponse.class);
		ResponseTypesV2$VideoFeedResponse resp = req.get(getUrl().toString(), getParams());
		dump(resp);
		return resp;
	}

	/**
	 * Logs only counts. A null response logs a note, and a null item list is counted as 0.
	 */
	private void dump(ResponseTypesV2$VideoFeedResponse resp){
		if(resp == null){
			SLog.i(TAG, "resp == null");
			return;
		}
		SLog.i(TAG, "totalItems : " + resp.data.totalItems + "size : " + (resp.data.items != null ? resp.data.items.size() : 0));
		if(resp.data.items == null){
			return;
		}
	}
}

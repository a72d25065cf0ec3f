/*
 * Searches videos by keyword through RequestV3's unsigned call on the search API, asking only for
 * ids and using strict safe search. The one-argument get asks for 50 results and logs each
 * returned video id through dump. The two-argument get takes the count from the caller and skips
 * the logging.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$SearchListResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.V3.SearchResult;
import com.draratro.log.SLog;

public class SearchListRequest {
	private final String TAG = SearchListRequest.class.getSimpleName();
	
	private final String API = "search";
	
	public SearchListRequest(){
	}

	/**
	 * maxResults is sent as its decimal string, so 25 becomes "25"; the value is not range-checked
	 * here.
	 */
	private Bundle getParams(String searchWord, int maxResults) {
		Bundle params = new Bundle();
		params.putString("q", searchWord);
		params.putString("type", "video");
		params.putString("maxResults", String.valueOf(maxResults));
		params.putString("part", "id");
		params.putString("safeSearch", "strict");
		return params;
	}
	
	public ResponseTypesV3$SearchListResponse get(String searchWord) {
		Bundle params = getParams(searchWord, 50);

		RequestV3<ResponseTypesV3$SearchListResponse> req = new RequestV3<ResponseTypesV3$SearchListResponse>(ResponseTypesV3$SearchListResponse.class);
		ResponseTypesV3$SearchListResponse resp = req.getUnsigned(API, params);
		dump(resp);
		return resp;
	}

	public ResponseTypesV3$SearchListResponse get(String searchWord, int max) {
		Bundle params = getParams(searchWord, max);

		RequestV3<ResponseTypesV3$SearchListResponse> req = new RequestV3<ResponseTypesV3$SearchListResponse>(ResponseTypesV3$SearchListResponse.class);
		return req.getUnsigned(API, params);
	}

	/**
	 * A null response and a null item list log the same note and stop. Otherwise each item's
	 * position and video id are logged.
	 */
	private void dump(ResponseTypesV3$SearchListResponse resp){
		if(resp == null || resp.items == null){
			SLog.i(TAG, "resp == null");
			return;
		}
		SLog.i(TAG, "kind : " + resp.kind + ", items.size() : " + resp.items.size());
		for(SearchResult item : resp.items){
			// indexOf returns the first matching position, so equal items are logged with the same
			// number.
			SLog.i(TAG, "#" + resp.items.indexOf(item) + ", id : " + item.getId().getVideoId());
		}
	}
}

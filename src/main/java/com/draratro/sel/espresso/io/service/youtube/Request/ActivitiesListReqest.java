/*
 * Fetches the home activity feed (home set to true) from the activities API through RequestV3,
 * asking for snippet and content details at up to 50 items per page. getHome builds the parameters
 * with getParams and sends the first request. If the reply carries a next page token, getHome
 * sends one more request for that page and merges it into the first response with add. A private
 * dump method logs each activity's title and type, plus the resource id found under the content
 * detail that matches its type.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$ActivitiesListResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.V3.Activity;
import com.draratro.sel.espresso.io.service.youtube.Model.V3.ResourceId;
import com.draratro.log.SLog;

public class ActivitiesListReqest {
	private final String TAG = ActivitiesListReqest.class.getSimpleName();

	private final String API = "activities";
	
	public ActivitiesListReqest(){
	}
	
	/**
	 * Builds the query parameters. A null pageToken asks for the first page; any other value is
	 * added as pageToken to ask for the page it names.
	 */
	private Bundle getParams(final String pageToken) {
		Bundle params = new Bundle();
		params.putString("part", "snippet,contentDetails");
		params.putString("home", "true");
		params.putString("maxResults", "50");
		if(pageToken != null){
			params.putString("pageToken", pageToken);
		}
		return params;
	}
	
	/**
	 * Returns at most two pages: the first, plus the page named by its nextPageToken when present,
	 * so at most 100 items. Tokens on the second page are not followed. For example, a first reply
	 * holding a token leads to exactly two requests.
	 */
	public ResponseTypesV3$ActivitiesListResponse getHome() {
		Bundle params = getParams(null);

		RequestV3<ResponseTypesV3$ActivitiesListResponse> req = new RequestV3<ResponseTypesV3$ActivitiesListResponse>(ResponseTypesV3$ActivitiesListResponse.class);
		ResponseTypesV3$ActivitiesListResponse resp = req.get(API, params);
		// The first response must be non-null here, because its token is read directly.
		if(resp.nextPageToken != null){
			resp.add(req.get(API, getParams(resp.nextPageToken)));
		}
		return resp;
	}
	
	/**
	 * Logs each activity in a response. The if-chain tests the type with contains in a fixed
	 * order, so the first branch that matches decides which content detail is read. A type
	 * matching no branch is logged only by title and type.
	 */
	private void dump(ResponseTypesV3$ActivitiesListResponse resp){
		if(resp == null){
			SLog.i(TAG, "resp == null");
			return;
		}
		SLog.i(TAG, "kind : " + resp.kind + ", items.size() : " + resp.items.size());
		if(resp.items == null){
			return;
		}
		for(Activity item : resp.items){
			SLog.i(TAG, "#" + resp.items.indexOf(item) + ", title : " + item.getSnippet().getTitle() + ", type : " + item.getSnippet().getType());
			String type = item.getSnippet().getType();
			if(type.contains("bulletin")){
				ResourceId id = item.getContentDetails().getBulletin().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("channelItem")){
				ResourceId id = item.getContentDetails().getChannelItem().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("comment")){
				ResourceId id = item.getContentDetails().getComment().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("favorite")){
				ResourceId id = item.getContentDetails().getFavorite().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("like")){
				ResourceId id = item.getContentDetails().getLike().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("playlistItem")){
				ResourceId id = item.getContentDetails().getPlaylistItem().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("recommendation")){
				ResourceId id = item.getContentDetails().getRecommendation().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("social")){
				ResourceId id = item.getContentDetails().getSocial().getResourceId();
				// Social activities also log the social entry's own type.
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId() + ", type : " + item.getContentDetails().getSocial().getType());
			} else if(type.contains("subscription")){
				ResourceId id = item.getContentDetails().getSubscription().getResourceId();
				SLog.i(TAG, "kind : " + id.getKind() + ", videoId : " + id.getVideoId());
			} else if(type.contains("upload")){
				SLog.i(TAG, "videoId : " + item.getContentDetails().getUpload().getVideoId());
			}
		}
	}

}

/*
 * Builds a v3 API URL from an API name and a Bundle of query parameters, fetches it through the
 * google Service, and deserializes the JSON into T with JacksonMapper. get asks the service for a
 * GET, and getUnsigned asks for a GET_UNSIGNED. Apart from that, both build the URL and parse the
 * reply the same way.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.util.JacksonMapper;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class RequestV3<T> extends JacksonMapper<T> {

	private final String TAG = RequestV3.class.getSimpleName();

	private final String BASE_URI = "https://www.googleapis.com/youtube/v3"; 
	
	public RequestV3(Class<T> type) {
		super(type);
	}
	
	/**
	 * The API name becomes one path segment under BASE_URI. For example, activities with
	 * maxResults 50 gives BASE_URI/activities?maxResults=50. A null Bundle adds no query.
	 */
	private Uri getUrl(String api, Bundle params) {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(api);
		if(params != null && params.keySet() != null){
			for(String s : params.keySet()){
				builder.appendQueryParameter(s, params.getString(s));
			}
		}
		return builder.build();
	}
	
	public T get(String api, Bundle params){
		Uri uri = getUrl(api, params);
		String json = service().request(uri.toString(), "GET");
		if(api.contains("videos")){
		}
		return deserialize(json);
	}

	public T getUnsigned(String api, Bundle params){
		Uri uri = getUrl(api, params);
		String json = service().request(uri.toString(), "GET_UNSIGNED");
		if(api.contains("videos")){
		}
		if(json != null && json.contains("ytAgeRestricted")){
		}
		return deserialize(json);
	}

	Service service(){
		return Sns.getInstance().service("google");
	}
}

/*
 * Sends a GET to a v2 feed URL and deserializes the reply into T through JacksonMapper. getUrl
 * adds fixed alt, v and safeSearch parameters to the caller's Bundle, then appends every Bundle
 * entry as a query parameter. get then picks the transport based on the URL.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.util.HttpHelper;
import com.draratro.sel.espresso.util.JacksonMapper;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class RequestV2<T> extends JacksonMapper<T> {

	private final String TAG = RequestV2.class.getSimpleName();

	public RequestV2(Class<T> type) {
		super(type);
	}
	
	/**
	 * The caller's Bundle is changed in place, so the three fixed keys overwrite any the caller
	 * set under the same names.
	 */
	private Uri getUrl(String url, Bundle params){
		params.putString("alt", "jsonc");
		params.putString("v", "2");
		params.putString("safeSearch", "strict");
		Uri.Builder b = Uri.parse(url).buildUpon();
		if(params != null && params.keySet() != null){
			for(String s : params.keySet()){
				b.appendQueryParameter(s, params.getString(s));
			}
		}
		return b.build();
	}
		
	public T get(String url, Bundle params){
		String response = null;
		// URLs containing watch_later go through the google Service; all others use a plain
		// HttpHelper request.
		if(url.contains("watch_later")){
			response = service().request(getUrl(url, params).toString());
		} else {
			response = new HttpHelper().execute(getUrl(url, params).toString());
		}
		return deserialize(response);
	}

	Service service(){
		return Sns.getInstance().service("google");
	}

}

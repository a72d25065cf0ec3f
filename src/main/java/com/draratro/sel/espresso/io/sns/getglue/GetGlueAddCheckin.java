/*
 * Records a check-in on a GetGlue object for the signed-in user. getUrl puts the objectId, fixed
 * source and app values, and an optional comment into the query string. request sends the URL with
 * the "getglue" service's default request call and returns true whenever any reply comes back.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class GetGlueAddCheckin {
	private final String LOGTAG = GetGlueAddCheckin.class.getSimpleName();
	private final String BASE_URI = "https://api.getglue.com/v2/user/addCheckin";
	
	GetGlueAddCheckin() {}
	public static GetGlueAddCheckin getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetGlueAddCheckin sINSTANCE = new GetGlueAddCheckin();
	}

	private Uri getUrl(String objectId, String comment){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendQueryParameter("objectId", objectId);
		builder.appendQueryParameter("source", "http://TVSideView");
		builder.appendQueryParameter("app", "Sony");
		// Only a null comment leaves the parameter out; an empty string is still sent as a comment
		// parameter with no value.
		if(comment!=null) {	
			builder.appendQueryParameter("comment", comment);
		}
		return builder.build();
	}
	public boolean request(String objectId, String comment) {
		Uri uri = getUrl(objectId, comment);
		String contents = service().request(uri.toString());
		return (contents != null);
	}
	Service service() {
		return Sns.getInstance().service("getglue");
	}
}

/*
 * Entry point for the GetGlue calls in this package. Each public method forwards to one request
 * singleton and returns that singleton's result unchanged. Sign-in state is read from the service
 * named "getglue" through Sns, which is the same lookup each request class makes. A null result
 * means the call or its parsing failed, or that the user id passed in was empty.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import com.draratro.sel.espresso.io.sns.Sns.snsGetGlueInteractions;
import com.draratro.sel.espresso.io.sns.Sns.snsGetGlueUserProfile;
import com.draratro.sel.espresso.io.sns.Sns.snsGlueFindObjectsResult;
import com.draratro.sel.espresso.io.sns.Sns.snsGlueOjbectInfo;
import com.draratro.sel.espresso.io.sns.Sns.snsPopularItem;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.util.List;

public class GetGlue {
	private final String LOGTAG = GetGlue.class.getSimpleName();
	
	GetGlue() {}
	public static GetGlue getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetGlue sINSTANCE = new GetGlue();
	}


	public boolean isSignedIn() {
      return service().isSignedIn();
	}
	
	/**
	 * A null list from the request is returned as is; a non-null list can be empty when the reply
	 * held no interaction elements.
	 */
	public List<snsPopularItem> getPopular() {
		List<snsPopularItem> items = GetGluePopular.getInstance().request();
		if(items == null) {return null;}
		return items;
	}
	
	public snsGlueOjbectInfo getGlueObjectInfo(String key) {
		return GetObjectGet.getInstance().request(key);
	}

	public List<snsGlueFindObjectsResult> getGlueFindObjects(String searchTerm, boolean isMovie) {
		List<snsGlueFindObjectsResult> items = GetGlueFindObjects.getInstance().request(searchTerm, isMovie);
		if(items == null) {return null;}
		return items;
	}

	public boolean getGlueAddCheckin(String objectId, String comment) {
		return GetGlueAddCheckin.getInstance().request(objectId, comment);
	}

	/**
	 * The stream request hands nothing back here, so this method only triggers the call.
	 */
	public void getGlueUserStream() {
		GetGlueUserStream.getInstance().request();
	}

	public snsGetGlueUserProfile getGlueUserProfile() {
		return GetGlueUserProfile.getInstance().request();
	}

	public List<snsGetGlueInteractions> getGlueUserObjects(String userId) {
		// A null or empty user id is rejected before any URL is built, and null is returned
		// instead of a list.
		if(StringUtils.isEmpty(userId)) { return null; }		
		return GetGlueUserObjects.getInstance().request(userId);
	}
	
	public List<String> getGlueUserFriends(String userId) {
		if(StringUtils.isEmpty(userId)) { return null; }		
		return GetGlueUserFriends.getInstance().request(userId);
	}

   Service service(){
      return Sns.getInstance().service("getglue");
   }
}

/*
 * Likes a Graph object by posting an empty parameter set to that object's likes edge; for example,
 * id "123" is posted to "123/likes". The service reply is discarded, so the caller gets no success
 * signal.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.os.Bundle;

import com.draratro.sns.ServiceApi;

public class PublishLikes {
	private final String LOGTAG = PublishLikes.class.getSimpleName();
	
	PublishLikes() {}
	public static PublishLikes getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final PublishLikes sINSTANCE = new PublishLikes();
	}

	public void request(String id) {
		Bundle params = new Bundle();

      service().request(id + "/likes", "POST", params);
   }
   ServiceApi service(){
      return Facebook.getInstance().service();
   }
}

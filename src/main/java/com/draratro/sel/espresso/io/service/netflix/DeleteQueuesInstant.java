/*
 * Removes a title from the signed-in user's instant queue by sending DELETE to
 * users/{id}/queues/instant/available/{title_id} through the netflix Service obtained from Sns.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class DeleteQueuesInstant {
	private final String BASE_URI = "https://api-public.netflix.com/users";

	DeleteQueuesInstant() {
	}

	public static DeleteQueuesInstant getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final DeleteQueuesInstant sINSTANCE = new DeleteQueuesInstant();

		private LazyHolder() {
		}
	}

	private Uri getUrl(String id, String title_id){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(id);
		builder.appendPath("queues");
		builder.appendPath("instant");
		builder.appendPath("available");
		builder.appendPath(title_id);
		return builder.build();
	}

	/**
	 * Returns true once the DELETE is issued, without looking at what request returns, and false
	 * when nobody is signed in or the user id is null or empty; title_id goes into the path as
	 * given.
	 */
	public boolean get(String title_id){
		boolean ret = false;
		if(service().isSignedIn()){
			String id = service().userId();
			if(id != null && id.length() != 0 ){
				service().request(getUrl(id, title_id).toString(), "DELETE");
				ret = true;
			}
		}
		return ret;
	}

	Service service(){
		return Sns.getInstance().service("netflix");
	}
}

/*
 * Posts a title to the signed-in user's instant queue at users/{id}/queues/instant through the
 * netflix Service obtained from Sns; getInstance hands out the single shared instance.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class AddQueuesInstant {
	private final String BASE_URI = "https://api-public.netflix.com/users";

	AddQueuesInstant() {
	}

	public static AddQueuesInstant getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final AddQueuesInstant sINSTANCE = new AddQueuesInstant();

		private LazyHolder() {
		}
	}

	private Uri getUrl(String id){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(id);
		builder.appendPath("queues");
		builder.appendPath("instant");
		return builder.build();
	}

	/**
	 * Returns false when nobody is signed in or the user id is null or empty, and otherwise true
	 * once the POST is issued, whatever request returns; a null title_ref sends an empty bundle.
	 */
	public boolean get(String title_ref) {
		boolean ret = false;
		if (service().isSignedIn()) {
			String id = service().userId();
			if(id != null && id.length() != 0) {
				Bundle bundle = new Bundle();
				if(title_ref != null){
					bundle.putString("title_ref", title_ref);
				}
				service().request(getUrl(id).toString(), "POST", bundle);
				ret = true;
			}
		}
		return ret;
	}

	Service service() {
		return Sns.getInstance().service("netflix");
	}
}

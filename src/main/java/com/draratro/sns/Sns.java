package com.draratro.sns;

import android.app.Activity;
import android.content.Intent;

import com.draratro.oauth.Oauth;
import com.draratro.sns.Listener.ResumeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The SNS facade: one {@link Service} per service name ("facebook", "twitter", "getglue", ...),
 * each with the OAuth settings of {@link TVCAppProfiles} and the {@link Username} that reads its
 * user profile.
 */
public class Sns {

	private static Sns sInstance = null;

	private final AppProfiles profiles = new TVCAppProfiles();
	private final LinkedHashMap<String, Service> services = new LinkedHashMap<String, Service>();

	private Sns() {
		add("facebook", new FacebookUsername());
		add("twitter", null);
		add("getglue", new GetglueUsername());
		add("google", new GoogleUsername());
		add("netflix", new NetflixUsername());
		add("crackle", new CrackleUsername());
		add("playmemories", new PlaymemoriesUsername());
		add("youku", null);
	}

	public static synchronized Sns getInstance() {
		if (sInstance == null) {
			sInstance = new Sns();
		}
		return sInstance;
	}

	private void add(String name, Username username) {
		services.put(name, new Service(name, new Oauth(profiles.get(name)), username));
	}

	/**
	 * @return the service of that name, or null for an unknown name
	 */
	public Service service(String name) {
		return services.get(name);
	}

	/**
	 * Loads each service's saved login and checks it, off the UI thread. The listener hears on the
	 * UI thread onComplete, or onTokenExpired with the names of the services whose login no longer
	 * holds. Returns true once the check has started.
	 */
	public boolean resume(Activity activity, final ResumeListener listener) {
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<String> expired = new ArrayList<String>();
				for (Service service : services.values()) {
					Activity a = activityRef.get();
					if (a == null) return;
					if (!service.resume(a)) {
						expired.add(service.name());
					}
				}
				Activity a = activityRef.get();
				if (a == null || listener == null) return;
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (expired.isEmpty()) {
							listener.onComplete();
						} else {
							listener.onTokenExpired(expired.toArray(new String[expired.size()]));
						}
					}
				});
			}
		}.start();
		return true;
	}

	/**
	 * Cancels the login of every service.
	 */
	public void cancel() {
		for (Service service : services.values()) {
			service.cancel();
		}
	}

	/**
	 * Passes the result of a login activity on to each service's OAuth client.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Service service : services.values()) {
			service.oauth.onActivityResult(requestCode, resultCode, data);
		}
	}
}

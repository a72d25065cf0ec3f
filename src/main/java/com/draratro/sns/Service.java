/*
 * Wraps one named OAuth provider: it keeps the access token in the private sns preferences under
 * keys prefixed with the service name, runs login and logout, and fetches the user's profile
 * through a Username strategy. resume() restores a stored token, and login() saves a fresh token
 * before fetching the profile on a worker thread. The canceled flag, reset by start(), mutes
 * callbacks after cancel(). Signed-in status means only that the Oauth object holds a token.
 */
package com.draratro.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.draratro.oauth.DialogError;
import com.draratro.oauth.Oauth;
import com.draratro.oauth.Oauth.DialogListener;
import com.draratro.oauth.Oauth.OauthToken;
import com.draratro.oauth.OauthError;
import com.draratro.sns.Listener.LoginListener;
import com.draratro.sns.Listener.LogoutListener;
import com.draratro.sns.Username.UserProfile;

import java.lang.ref.WeakReference;

import org.scribe.model.OAuthRequest;

/**
 * The common SNS Service implementation.
 *<p>
 */
public class Service implements ServiceApi {

	/**
	 * Each suffix is appended to the service name to form a preference key. For a service named x,
	 * the token is stored under x_access_token.
	 */
	private static final String SUFFIX_KEY_TOKEN = "_access_token";
	private static final String SUFFIX_SECRET    = "_access_secret";
	private static final String SUFFIX_RAWRES    = "_access_rawresponse";
	private static final String SUFFIX_EXPIRES   = "_access_expires";

	private static int ACCESS_TOKEN_EXPIRATION = 3600;

	String name = null;
	Oauth oauth = null;
	Username usernameIf = null;
	UserProfile userProfile = null;
	boolean canceled = false;
	boolean useSSO = false;
	long lastRefreshTimeMS = 0;
	
	Service(String name, Oauth oauth, Username usernameIf) {
		this.name = name;
		this.oauth = oauth;
		this.usernameIf = usernameIf;
	}
	
	/**
	 * Returns true unless a restored token fails the profile lookup without a cancel. In that case
	 * the signed-out state is saved and false is returned.
	 */
	public boolean resume(Context c) {
		start();
		if (isSignedIn()) {
			// resumed already
			return true;
		}

		// login用情報のロード (失効も含む)
		load(c);

		// Access Tokenを更新する
		refreshAccessToken();

		if (!this.isSignedIn()) {
			// Login not found
			return true;
		}

		// For this service the restored token is dropped and the cleared state is saved, so the
		// user must authorise again each time.
		if (name.equals("getglue")) {
			// getglueはtokenを破棄して毎回OAuthする
			oauth.setAccessToken((OauthToken)null);
			save(c, 0);
			// この場合trueの返す
			return true;
		}
		
		userProfile = checkUsername();
		if (isSignedIn() || isCanceled()) {
			return true;
		}
		save(c, 0);
		return false;
	}
	
	/**
	 * Access Tokenを更新します。
	 */
	void refreshAccessToken(){
		oauth.forceRefreshToken();
	}

	/**
	 * Returns false without prompting if a token is already held. Otherwise it starts
	 * authorisation and returns true, and results arrive through the listener.
	 */
	public boolean login(Activity a, final LoginListener listener) {
		// The Activity is held weakly so pending callbacks do not keep it alive. Each callback
		// stops if the Activity is gone or the service was canceled.
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(a);
		start();
		if (isSignedIn()) return false;
		oauth.authorize(a, new DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				Activity a = activityRef.get();
				if (a == null) return;
				if (isCanceled()) return;
				// The token is saved before the profile fetch, so a login persists even if the
				// fetch or the listener is skipped.
				save(a, 0);
				getUsername(a, new Runnable() {
					@Override
					public void run() {
						Activity a = activityRef.get();
						if (a == null) return;
						if (isCanceled()) return;
						if (listener != null) listener.onLoginComplete();
					}
				});
			}
			@Override
			public void onOauthError(OauthError e) {
				Activity a = activityRef.get();
				if (a == null) return;
				if (isCanceled()) return;
				if (listener != null) listener.onLoginFailed();
			}
			@Override
			public void onError(DialogError e) {
				Activity a = activityRef.get();
				if (a == null) return;
				if (isCanceled()) return;
				if (listener != null) listener.onLoginFailed();
			}
			@Override
			public void onCancel() {
				Activity a = activityRef.get();
				if (a == null) return;
				if (isCanceled()) return;
				if (listener != null) listener.onLoginCanceled();
			}
		});
		return true;
	}

	public boolean logout(Activity a, LogoutListener listener) {
		// Returns false when no token is held. Otherwise it saves the state after oauth.logout and
		// notifies the listener synchronously.
		if (!isSignedIn()) return false;
		oauth.logout(a);
		save(a, 0);
		if (listener != null) listener.onLogoutComplete();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSignedIn() {
		return oauth.getAccessToken() != null;
	}

	public String getAppId(){
		return oauth.getAppId();
	}

	public String getAccessToken(){
		String out = null;
		if(null != oauth.getAccessToken()){
			out = oauth.getAccessToken().token;
		}
		return out;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String request(String url) {
		return request(url, "GET", null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String request(String url, String method) {
		return request(url, method, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String request(String url, String method, Bundle params) {
		// Unknown method strings fall back to a signed GET, and matching is case-sensitive, so PUT
		// and post both become OAUTH_GET. A null method throws.
		Oauth.OauthReqType reqType = Oauth.OauthReqType.OAUTH_GET;
		if (method.equals("POST")) {
			reqType = Oauth.OauthReqType.OAUTH_POST;
		} else if (method.equals("DELETE")) {
			reqType = Oauth.OauthReqType.OAUTH_DELETE;
		} else if (method.equals("GET_UNSIGNED")) {
			reqType = Oauth.OauthReqType.OAUTH_GET_UNSIGNED;
		} else if (method.equals("POST_UNSIGNED")) {
			reqType = Oauth.OauthReqType.OAUTH_POST_UNSIGNED;
		} else if (method.equals("DELETE_UNSIGNED")) {
			reqType = Oauth.OauthReqType.OAUTH_DELETE_UNSIGNED;
		}
		return oauth.request(url, reqType, params);
	}

	public void signRequest(OAuthRequest request) {
		oauth.signRequest(request);
	}

	void save(Context c, long licentseExpires) {
		OauthToken oauthToken = oauth.getAccessToken();
		
		SharedPreferences pref =
			c.getApplicationContext().getSharedPreferences("sns", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The expiry value is written only together with a token, and clearing leaves any old
		// expiry key as it was. Every call in this class passes 0.
		if (oauthToken != null) {
			editor.putString(name + SUFFIX_KEY_TOKEN, oauthToken.token);
			editor.putString(name + SUFFIX_SECRET   , oauthToken.secret);
			editor.putString(name + SUFFIX_RAWRES   , oauthToken.rawResponse);
			editor.putLong  (name + SUFFIX_EXPIRES  , licentseExpires);
		} else {
			editor.putString(name + SUFFIX_KEY_TOKEN, null);
			editor.putString(name + SUFFIX_SECRET   , null);
			editor.putString(name + SUFFIX_RAWRES   , null);
		}
		// apply writes to disk asynchronously and is available from Gingerbread on. Older releases
		// fall back to the blocking commit.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	void load(Context c) {
		SharedPreferences pref =
			c.getApplicationContext().getSharedPreferences("sns", Context.MODE_PRIVATE);
		String token = pref.getString(name + SUFFIX_KEY_TOKEN, null);
		String secret = pref.getString(name + SUFFIX_SECRET, null);
		String rawResponse = pref.getString(name + SUFFIX_RAWRES, null);
		
		// The token alone decides whether anything is restored, and the secret and raw response
		// may come back null.
		if (token != null) {
			OauthToken oauthToken = new OauthToken(token, secret, rawResponse);
			oauth.setAccessToken(oauthToken);
		} else {
			oauth.setAccessToken((OauthToken)null);
		}
	}

	public String username() {
		return (isSignedIn() && (userProfile != null)) ? userProfile.name : null;
	}

	public String userId() {
		return (isSignedIn() && (userProfile != null)) ? userProfile.id : null;
	}

	UserProfile checkUsername() {
		return usernameIf == null ? null : usernameIf.get(oauth);
	}
	
	/**
	 * Runs the profile lookup on a new thread and stores the result in userProfile. It saves the
	 * cleared state if the token is then gone, and posts runnable to the UI thread only while the
	 * Activity is still reachable.
	 */
	void getUsername(Activity a, final Runnable runnable) {
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(a);
		new Thread() {
			@Override
			public void run() {
				userProfile = checkUsername();
				if (!isSignedIn()) {
					Activity a = activityRef.get();
					if (a == null) return;
					save(a, 0);
				}
				if (runnable != null) {
					Activity a = activityRef.get();
					if (a == null) return;
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							runnable.run();
						}
					});
				}
			}
		}.start();
	}

	void start() {
		// Cleared at the start of resume and login so that an earlier cancel does not silence the
		// new attempt.
		canceled = false;
	}
	
	boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
		oauth.cancel();
	}
	
	public String name() {
		return name;
	}
	
	/**
	 * Configures whether SSO is used by this service.
	 */
	public Service useSSO(boolean b) {
		useSSO = b;
		return this;
	}

	/**
	 * Sets {@code Activity} delegated to login process.
	 */
	public Service setLoginDelegate(Class<? extends Activity> c) {
		oauth.setLoginDelegate(c);
		return this;
	}

	/**
	 * A refresh is due when none has been recorded or when whole elapsed seconds reach the limit.
	 * For example, a reset at 1,000,000 ms and a current time of 4,600,000 ms give a delta of
	 * 3600, which is due.
	 */
	protected boolean isRefreshNeeded(){

		boolean out = false;
		if( 0 == lastRefreshTimeMS ){
			out = true;
		} else{
			long currentTimeMS = SystemClock.elapsedRealtime();
			long delta = (currentTimeMS - lastRefreshTimeMS)/1000;
			if( delta >= ACCESS_TOKEN_EXPIRATION ){
				out = true;
			} else out = false;
		}
		return out;
	}

	protected void resetTimer(){
		lastRefreshTimeMS = SystemClock.elapsedRealtime();
	}

}

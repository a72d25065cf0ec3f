package com.draratro.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.scribe.model.OAuthRequest;

/**
 * STAND-IN for the vendor's OAuth sign-in client (Facebook, Twitter, GetGlue and other SNS
 * services). Sign-in services are not rebuilt: this client holds and clears the access token the
 * app stores, but never reaches a sign-in server. A login ends in onOauthError, and every request
 * answers null, as when the service gives no reply.
 */
public class Oauth {

	public enum OauthProvider {
		OAUTH_FACEBOOK, OAUTH_TWITTER, OAUTH_GETGLUE
	}

	public enum OauthReqType {
		OAUTH_GET, OAUTH_POST, OAUTH_DELETE, OAUTH_GET_UNSIGNED, OAUTH_POST_UNSIGNED, OAUTH_DELETE_UNSIGNED
	}

	/** An access token with its secret and the raw token response. */
	public static class OauthToken {
		public final String token;
		public final String secret;
		public final String rawResponse;

		public OauthToken(String token, String secret, String rawResponse) {
			this.token = token;
			this.secret = secret;
			this.rawResponse = rawResponse;
		}
	}

	/** The app's keys and URLs for one provider. */
	public static class OauthSettingParams {
		public final OauthProvider provider;
		public final String key;
		public final String secret;
		public final String[] permissions;
		public final String callbackUrl;
		public final String cancelUrl;

		public OauthSettingParams(OauthProvider provider, String key, String secret, String[] permissions,
				String callbackUrl, String cancelUrl) {
			this.provider = provider;
			this.key = key;
			this.secret = secret;
			this.permissions = permissions;
			this.callbackUrl = callbackUrl;
			this.cancelUrl = cancelUrl;
		}

		public OauthSettingParams(OauthProvider provider, String key, String secret, String callbackUrl) {
			this(provider, key, secret, null, callbackUrl, null);
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onOauthError(OauthError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final OauthSettingParams params;
	private OauthToken accessToken;

	public Oauth(OauthSettingParams params) {
		this.params = params;
	}

	public OauthToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(OauthToken token) {
		accessToken = token;
	}

	public void forceRefreshToken() {
	}

	/** No sign-in server: the login fails at once. */
	public void authorize(Activity activity, DialogListener listener) {
		listener.onOauthError(new OauthError("sign-in service not available"));
	}

	public void logout(Context context) {
		accessToken = null;
	}

	public String getAppId() {
		return params == null ? null : params.key;
	}

	public String request(String url) {
		return request(url, OauthReqType.OAUTH_GET, null);
	}

	/** No service: no reply. */
	public String request(String url, OauthReqType type, Bundle params) {
		return null;
	}

	/** Returns the response, or null when it is missing. */
	public String checkOauthError(String response) {
		return response;
	}

	public void signRequest(OAuthRequest request) {
	}

	public void cancel() {
	}

	public void setLoginDelegate(Class<? extends Activity> c) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

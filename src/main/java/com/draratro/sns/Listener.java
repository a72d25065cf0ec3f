package com.draratro.sns;

/**
 * Various types of {@code Service} related resource.
 *<p>
 */
public class Listener {

	/**
	 * {@code Listener} for login process.
	 *<p>
	 */
	public interface LoginListener {
		public void onLoginComplete();
		public void onLoginFailed();
		public void onLoginCanceled();
	}

	/**
	 * {@code Listener} for resume process.
	 *<p>
	 */
	public interface ResumeListener {
		public void onComplete();
		public void onTokenExpired(String[] failedItems);
	}

	/**
	 * {@code Listener} for logout process.
	 *<p>
	 */
	public interface LogoutListener {
		public void onLogoutComplete();
	}
}

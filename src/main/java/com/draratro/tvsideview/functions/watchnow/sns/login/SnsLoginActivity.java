/*
 * Hosts the SNS login page in a WebView. onCreate inflates the layout, sets up the action bar,
 * then wires the WebView through LoginWebViewBinder and passes the WebView to the client that the
 * binder produced. setupWebView must run before webViewClient.onCreate, because the client field
 * is only assigned there. Cookies are accepted while the page is open, and all cookies are removed
 * when the activity is destroyed, so a login session does not outlive the screen.
 */
package com.draratro.tvsideview.functions.watchnow.sns.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.oauth.LoginWebViewClient;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.webservice.WebControlBar;
import com.draratro.tvsideview.phone.R;

/**
 * Shows the SNS login page in a WebView.
 */
public class SnsLoginActivity extends BaseActivity {
	private static final String TAG = SnsLoginActivity.class.getSimpleName();
	protected WebView webView = null;
	protected LoginWebViewClient webViewClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(8L);
		setContentView(R.layout.sns_login_activity);
		setupActionBar();
		setupWebView();
		webViewClient.onCreate(webView);
	}

	@Override
	protected void onDestroy() {
		// webView is still null if onCreate never reached setupWebView. The handlers are detached
		// and loading is stopped before destroy, so no callback reaches a torn-down view.
		if(webView != null) {
			// Remove cookies and ensure the WebView is properly disposed of.
			CookieManager.getInstance().removeAllCookie();
			webView.clearHistory();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button only closes the screen; the event is still passed on to the
			// superclass.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.IDMR_TEXT_LOGIN);
	}

	protected void setupWebView() {
		webView = (WebView)findViewById(R.id.webView);
		// Setup the cookie handling
		CookieManager.getInstance().setAcceptCookie(true);
		WebControlBar controlBar = (WebControlBar)findViewById(R.id.web_controlbar);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The separate progress overlay is hidden; page progress goes through the ProgressBar
		// handed to the binder.
		findViewById(R.id.progressView).setVisibility(View.GONE);
		LoginWebViewBinder binder = new LoginWebViewBinder(this, controlBar, progressBar);
		webViewClient = binder.getWebViewClient();
		binder.attach(webView);
	}
}

package com.draratro.csx.ad.mobile.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.LoadStatus;

import java.util.Locale;

public class WebAdViewClient
		extends WebViewClient {

	/**
	 * This host and any subdomain of it count as the ad host.
	 */
	private static final String csxDomain = "info.adhost.example";

	private Activity activity;
	/**
	 * Set by either error callback and never cleared in this class.
	 */
	private boolean noError = true;
	// onPageFinished might be called several times but is only processed once.
	private boolean metricsDone = false;
	WebAdView webAdView;



    public WebAdViewClient(Context context, WebAdView webAdView) {
        this.activity = (Activity) context;
        this.webAdView = webAdView;
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!metricsDone) {
			if (noError) {
				DisplayMetrics metrics = new DisplayMetrics();
				Context context = view.getContext();
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);

				metricsDone = true;
			} else {
				// onPageFinished might be called even though onReceivedError
				// and onReceivedSslError happen.
				activity.runOnUiThread(new PageErrorTask(this));
				// Puts the status back so a new load can be tried after the failed page.
				webAdView.loadStatus = AdProperty.LoadStatus.INIT_FINISHED;
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		new StringBuilder().append("[").append(errorCode).append("] ").append(description);

		// Replaces the failed page so the ad area does not show the error content.
		webAdView.loadUrl("about:blank");

		noError = false;
		return;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		new StringBuilder().append("[")
				.append(String.valueOf(error.getPrimaryError())).append("] ")
				.append(error.toString());

		noError = false;

		// Cancels the load instead of proceeding past the certificate error.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null or empty URL returns false and is left to the WebView.
		if(url != null && !url.isEmpty()) {
			// Ad host links return false so the WebView loads them itself.
			if (isAdHostUrl(url)) {
				// links to the ad host are loaded by this view itself.
				activity.runOnUiThread(new AdHostLinkTask(this));
			} else {
					// With no listener the URL goes to an ACTION_VIEW intent. When no app handles
					// it, the tap is ignored.
					if(this.webAdView.listener == null){
						openExternally(view, url);
					}else{
						activity.runOnUiThread(new LinkTapTask(this, url, view));
					}
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares the lowercased host. The "." prefix stops a host such as "xinfo.adhost.example"
	 * from matching.
	 */
	private static boolean isAdHostUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(csxDomain) || host.endsWith("." + csxDomain);
	}
	
	static void openExternally(WebView view, String url) {
		Uri uriAction = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uriAction);
		try {
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles this URL; the tap is ignored.
		}
		return;	
	}
	
}

/*
 * Configures a WebView once it is ready and reports its page events to an optional PageCallback
 * while driving an optional progress bar. onWebViewReady applies the settings and scrollbar style,
 * then installs a ProgressChromeClient and a PageViewClient; both clients share the controller's
 * handler, hideProgressTask, progressBar and listener fields. A page start shows the bar and
 * cancels any pending hide. Reaching 100 percent progress or finishing the page schedules the hide
 * DELAY_MS later.
 */
package app.meldazo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.webview.WebViewListener;

public class WebViewController implements WebViewListener {
    public static final String TAG = "a";
    public Context context;
    public ProgressBar progressBar;
    public PageCallback listener = null;
    public static final long DELAY_MS = 300L;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * hideProgressTask runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * One shared Runnable instance lets removeCallbacks in onPageStarted cancel every hide queued
     * by either client, whichever posted it.
     */
    public final Runnable hideProgressTask = new Runnable() {
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    public interface PageCallback {
        /**
         * this callback is call when page started.
         *
         * @param view : WebView component
         * @param Url : current URL of WebView
         */
        public void onPageStarted2(WebView view, String Url);

        /**
         * this callback is call when page finished.
         *
         * @param view : WebView component
         * @param Url : current URL of WebView
         */
        public void onPageFinished2(WebView view, String Url);

        /**
         * this callback is call when url loading.
         *
         * @param view : WebView component
         * @param Url : current URL of WebView
         */
        public void onUrlLoading(WebView view, String Url);
    }

    /**
     * progress and listener may be null; each use in the clients checks for null before touching
     * them.
     */
    public WebViewController(Context context, ProgressBar progress, PageCallback listener) {
        this.context = context;
        this.progressBar = progress;
        this.listener = listener;
    }

    /**
     * Must run before any page loads, or the progress and page callbacks are not in place for that
     * load.
     */
    @Override
    public void onWebViewReady(WebView webview) {
        configureSettings(webview.getSettings());
        hideScrollBar(webview);

        webview.setWebViewClient(createWebViewClient());
        webview.setWebChromeClient(createChromeClient());
    }

    public final void hideScrollBar(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLightTouchEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setUseWideViewPort(true);

        settings.getUserAgentString();
    }

    public final WebChromeClient createChromeClient() {
        return new ProgressChromeClient();
    }

    public final WebViewClient createWebViewClient() {
        return new PageViewClient();
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String msg, int line, String sourceID) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts with a message are confirmed without showing a dialog
            if (message.length() != 0) {
                result.confirm();
                return true;
            } else
                return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
            // At 100 the bar first shows full, then hides 300 ms later; onPageFinished may post
            // the same hide again, which only hides it a second time.
            if (newProgress >= 100 && progressBar != null) {
                handler.postDelayed(hideProgressTask, DELAY_MS);
            }
        }
    }


    public class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                handler.postDelayed(hideProgressTask, DELAY_MS);
            }
            if (listener != null) {
                listener.onPageFinished2(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The listener hears about the start before the progress bar is made visible.
            if (listener != null) {
                listener.onPageStarted2(view, url);
            }
            super.onPageStarted(view, url, favicon);
            // Drops a hide still queued from the previous load; without this, a fast second
            // navigation could have its bar vanish mid-load.
            handler.removeCallbacks(hideProgressTask);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null) {
                listener.onUrlLoading(view, url);
            }
            // Returns the default answer, so the listener only observes the URL and cannot stop or
            // redirect the navigation.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public static String getTag() {
        return TAG;
    }
}

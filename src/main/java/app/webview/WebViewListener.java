/*
 * Callback that hands a WebView to the implementer once it is ready.
 */
package app.webview;

import android.webkit.WebView;

public interface WebViewListener {
    void onWebViewReady(WebView paramWebView);
}

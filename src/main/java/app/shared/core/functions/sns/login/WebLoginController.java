/*
 * Wires a WebView to the login screen's controls and to the gateway's return step. attach installs
 * a WebViewClient that intercepts any navigation whose URL carries an sts query parameter and
 * passes that value to the WebLoginListener instead of loading it. It also installs a
 * WebChromeClient that drives the progress bar, and a control-bar listener that maps back,
 * forward, reload and cancel onto the same WebView. attach must run before the first page loads,
 * or that page's return address would not be intercepted; it also replaces any listener already on
 * the control bar.
 */
package app.shared.core.functions.sns.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draratro.tvsideview.functions.webservice.WebControlBar;

/**
 * Runs the sign-in pages in the login screen's WebView: the control bar moves through them, the
 * progress views follow their loading, and the gateway's return address (a URL carrying the
 * sign-in's "sts") is not opened but handed to the listener.
 */
public class WebLoginController {
    /** The query parameter of the gateway's return address that holds the sign-in code. */
    public static final String PARAM_STS = "sts";

    private final Activity activity;
    private final WebControlBar controlBar;
    private final ProgressBar progressBar;
    private final View progressView;
    private final WebLoginListener listener;

    public WebLoginController(Activity activity, WebControlBar controlBar, ProgressBar progressBar, View progressView,
            WebLoginListener listener) {
        this.activity = activity;
        this.controlBar = controlBar;
        this.progressBar = progressBar;
        this.progressView = progressView;
        this.listener = listener;
    }

    public void attach(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them,
                // so they count as having no code; a URL ending in ?sts=abc yields abc, while one
                // without sts yields null and loads normally.
                String code = uri.isHierarchical() ? uri.getQueryParameter(PARAM_STS) : null;
                if (code == null) {
                    return false;
                }
                listener.onSignInCode(code);
                // Returning true stops the WebView from opening the return address itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.setVisibility(View.VISIBLE);
                // Reload is disabled while a page loads and re-enabled in onPageFinished, where
                // back and forward also follow the WebView's history.
                controlBar.updateButtonState(WebControlBar.WebActionType.RELOAD, false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                controlBar.updateButtonState(WebControlBar.WebActionType.RELOAD, true);
                controlBar.updateButtonState(WebControlBar.WebActionType.BACK, view.canGoBack());
                controlBar.updateButtonState(WebControlBar.WebActionType.FORWARD, view.canGoForward());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        controlBar.listener = new WebControlBar.WebActionListener() {
            @Override
            public void onAction(WebControlBar.WebActionType action, String url) {
                switch (action) {
                case BACK:
                    webView.goBack();
                    break;
                case FORWARD:
                    webView.goForward();
                    break;
                case RELOAD:
                    webView.reload();
                    break;
                case CANCEL:
                    webView.stopLoading();
                    break;
                default:
                    break;
                }
            }
        };
    }
}

/*
 * Hosts a WebView with a WebControlBar and loads a URL whose address and user agent are held as
 * pending values until onResume. If neither setUrl nor setUrlAndUserAgent was called before the
 * view was built, the URL comes from the Intent.EXTRA_TEXT argument; the user agent comes from the
 * pending value or else the USER_AGENT_KEY argument. Control-bar actions map to back, forward,
 * reload and stop, and onDestroyView takes the WebView down. Subclasses can change the layout and
 * the helper through getLayoutId and createWebHelper.
 */
package com.draratro.tvsideview.functions.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;

public class PlaneWebFragment extends Fragment implements WebControlBar.WebControlListener {

    private static final String TAG = PlaneWebFragment.class.getSimpleName();

    public static final String USER_AGENT_KEY = "user_agent";

    public WebView webView;

    protected WebControlBar controlBar;

    protected ProgressBar progressBar;

    protected TextView errorView;

    /**
     * Both pending values are applied in onResume and then set back to null, so each one is used
     * only once.
     */
    private String pendingUrl;

    private String pendingUserAgent;

    /**
     * Must be set before onCreateView to reach the control bar.
     */
    private ArrayList<WebControlBar.WebControlStyle> settingStyles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout params of the layout's root element are not
        // applied.
        View view = inflater.inflate(getLayoutId(), null);
        webView = (WebView) view.findViewById(R.id.web_fragment_webview);
        controlBar = (WebControlBar) view.findViewById(R.id.web_controlbar);
        controlBar.setSettingStyle(settingStyles);
        controlBar.setWebActionListener(this);

        // Which progress bar is used depends on whether the layout shows the control bar.
        if (controlBar.getVisibility() == View.VISIBLE) {
            progressBar = (ProgressBar) view.findViewById(R.id.web_controlbar_progressbar);
        } else {
            progressBar = (ProgressBar) view.findViewById(R.id.web_fragment_progressbar);
        }

        errorView = (TextView) view.findViewById(R.id.web_fragment_error_text);

        WebViewHelper helper = createWebHelper(this.getActivity(), controlBar, progressBar);
        helper.attachWebView(webView);

        Bundle args = this.getArguments();
        if (args != null) {
            String userAgent = args.getString(USER_AGENT_KEY);
            if (!TextUtils.isEmpty(userAgent)) {
                Logger.debug(TAG, "set UserAgent: " + userAgent);
                webView.getSettings().setUserAgentString(userAgent);
            }
            // The argument URL is used only when no URL was set before the view was created.
            if (pendingUrl == null) {
                pendingUrl = args.getString(Intent.EXTRA_TEXT);
            }
        }
        return view;
    }

    protected int getLayoutId() {
        return R.layout.web_service_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controlBar != null) {
            controlBar.setWebActionListener(null);
            controlBar = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (webView != null) {
            // The WebView is stopped and its clients and context menu are removed before destroy,
            // and then the reference is dropped.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            this.unregisterForContextMenu(webView);
            webView.destroy();
            webView = null;
        }
        if (errorView != null) {
            errorView = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.requestFocus();
            // A pending user agent is applied once; otherwise every resume resets the agent to the
            // argument value, or to an empty string, which makes WebSettings use its default.
            if (!TextUtils.isEmpty(pendingUserAgent)) {
                webView.getSettings().setUserAgentString(pendingUserAgent);
                pendingUserAgent = null;
            } else {
                Bundle args = this.getArguments();
                String argUserAgent = args != null ? args.getString(USER_AGENT_KEY) : null;
                webView.getSettings().setUserAgentString(TextUtils.isEmpty(argUserAgent) ? "" : argUserAgent);
            }
            if (!TextUtils.isEmpty(pendingUrl)) {
                webView.loadUrl(pendingUrl);
                pendingUrl = null;
            }
        }

        try {
            // Calls WebView.onResume through reflection; any exception is logged and does not stop
            // the resume.
            WebView.class.getMethod("onResume").invoke(webView);
        } catch (Exception e) {
            Logger.error(TAG, "WebView onResume error");
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();

        try {
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            Logger.error(TAG, "WebView onPause error");
            Logger.printStackTrace(e);
        }
    }

    /**
     * Returns true only when it actually went back, so the caller can tell whether the back press
     * was consumed.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearPage() {
        if (webView != null) {
            // After loading the blank page, onResume applies the user agent again and loads any
            // pending URL.
            webView.loadUrl("about:blank");
            onResume();
        }
    }

    @Override
    public void onWebAction(WebControlBar.WebActionType type, String arg) {
        // Action types not listed here are ignored, and arg is not read.
        switch (type) {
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
        }
    }

    public void setSettingStyles(ArrayList<WebControlBar.WebControlStyle> settingStyles) {
        this.settingStyles = settingStyles;
    }

    public void setUrl(String url) {
        pendingUrl = url;
        // Clearing the pending agent makes the next onResume fall back to the argument user agent.
        pendingUserAgent = null;
    }

    public void setUrlAndUserAgent(String url, String userAgent) {
        pendingUrl = url;
        pendingUserAgent = userAgent;
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    protected WebViewHelper createWebHelper(Context context, WebControlBar controlBar, ProgressBar progressBar) {
        WebViewHelper helper = new DefaultWebViewHelper(context, controlBar, progressBar);
        return helper;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodmanager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodmanager) {
            // Hides the keyboard from this fragment's window using the token of its view.
            inputMethodmanager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }
}

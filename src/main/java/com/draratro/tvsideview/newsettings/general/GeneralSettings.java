package com.draratro.tvsideview.newsettings.general;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.epg.EpgPreferences;

import com.draratro.tvsideview.functions.settings.general.AboutSettingsUtils;
import com.draratro.tvsideview.phone.R;

/**
 * Builds the EULA and privacy policy pages of the general settings (and of the agreement steps):
 * a web view on the agreement page for the saved country. Back inside the page goes back in its
 * history; back on its first page is handed to the BackPressListener.
 */
public class GeneralSettings {

    public static View createEulaView(Activity activity, BackPressListener listener) {
        return createAgreementView(activity,
                AboutSettingsUtils.getEulaUrl(EpgPreferences.getCountry(), false), listener);
    }

    public static View createPrivacyPolicyView(Activity activity, BackPressListener listener) {
        return createAgreementView(activity,
                AboutSettingsUtils.getPpUrl(EpgPreferences.getCountry(), false), listener);
    }

    /**
     * The agreement was declined: the app cannot be used without it, so the screen that asked
     * closes.
     */
    public static void onAgreementDeclined(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    static View createAgreementView(Activity activity, String url, final BackPressListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_webview, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);
        final WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (listener != null) {
                    listener.onBackRequested();
                }
                return true;
            }
        });
        webView.loadUrl(url);
        return view;
    }
}

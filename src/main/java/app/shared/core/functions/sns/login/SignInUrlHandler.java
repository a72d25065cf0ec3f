/*
 * Reacts to the gateway's answer for a sign-in URL: a URL is loaded into the login screen's
 * WebView and an error closes the screen, both on the UI thread, since the callback may come from
 * another thread.
 */
package app.shared.core.functions.sns.login;

import android.webkit.WebView;

import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;

import app.shared.core.common.csx.auth.LoginCallbacks;
import app.shared.core.common.log.DebugLog;

/**
 * Opens the sign-in page the gateway gave in the login screen's WebView; without one the screen
 * ends (the sign-in failed).
 */
public class SignInUrlHandler implements LoginCallbacks.SignInUrlListener<String> {
    private final SocialLoginActivity activity;

    public SignInUrlHandler(SocialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = SocialLoginActivity.getWebView(activity);
                // When the activity has no WebView, the URL is dropped and the screen stays open
                // rather than finishing.
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void onError(UFError error) {
        DebugLog.logError(SocialLoginActivity.getTag(), "no sign-in URL: " + error);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}

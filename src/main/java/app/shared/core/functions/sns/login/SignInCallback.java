/*
 * Bridges a gateway ResultCallback to the login screen's SuccessListener: success is reposted to
 * the UI thread, while failure is only logged together with the service it was for.
 */
package app.shared.core.functions.sns.login;

import android.app.Activity;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;

import app.shared.core.common.log.DebugLog;
import app.sideview.common.core.csx.signin.SignInCallbacks;

/**
 * Tells the success listener, on the UI thread, that the sign-in with a token was registered.
 */
public class SignInCallback implements SignInCallbacks.ResultCallback {
    private final Activity activity;
    private final SocialLoginActivity.SuccessListener successListener;
    private final CsxAuth service;

    public SignInCallback(Activity activity, SocialLoginActivity.SuccessListener successListener, CsxAuth service) {
        this.activity = activity;
        this.successListener = successListener;
        this.service = service;
    }

    @Override
    public void onSuccess() {
        // With no listener there is nothing to tell, so success is dropped without touching the
        // activity.
        if (successListener == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                successListener.onSuccess();
            }
        });
    }

    @Override
    public void onError(UFError error) {
        // No listener is told of a failure; the service is included so the log shows which sign-in
        // failed.
        DebugLog.logError(SocialLoginActivity.getTag(), "sign-in with token failed: " + service + " " + error);
    }
}

/*
 * Decides what the social login screen does once the stored sign-in has been checked. A returned
 * account marks the login as succeeded and closes the screen. No account, or an error, restarts
 * the flow by fetching the sign-in page URL through the screen's own callback.
 */
package app.shared.core.functions.sns.login;

import android.content.Context;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;

import app.sideview.common.core.csx.signin.SignInCallbacks;

/**
 * When a sign-in is stored: a registered account ends the login with success; otherwise the
 * sign-in page is asked for.
 */
public class AccountLinkedHandler implements SignInCallbacks.ValueCallback<CsxAuth> {
    private final SocialLoginActivity activity;

    public AccountLinkedHandler(SocialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(CsxAuth registered) {
        if (registered == null) {
            requestSignInUrl();
            return;
        }
        // The success flag and finish run through runOnUiThread, so this callback may arrive on
        // any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialLoginActivity.setLoginSucceeded(activity, true);
                activity.finish();
            }
        });
    }

    @Override
    public void onError(UFError error) {
        requestSignInUrl();
    }

    private void requestSignInUrl() {
        Context context = activity.getApplicationContext();
        // Uses the service the activity was started for, and the URL is delivered to the
        // activity's sign-in URL callback, not to this handler.
        SignInGateway.getSignInUrl(context, SocialLoginActivity.getService(activity),
                SocialLoginActivity.getSignInUrlCallback(activity));
    }
}

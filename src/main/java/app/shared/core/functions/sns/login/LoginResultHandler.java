/*
 * Routes a registration outcome to the end of the login screen: success and error both go through
 * one private step, the error also being logged, so the screen closes with its result recorded in
 * either case.
 */
package app.shared.core.functions.sns.login;

import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;

import app.shared.core.common.csx.auth.LoginCallbacks;
import app.shared.core.common.log.DebugLog;
import app.shared.core.ui.dialog.LoginProgressDialog;

/**
 * Ends the login screen with the result of the registration.
 */
public class LoginResultHandler implements LoginCallbacks.LoginResultListener {
    private final SocialLoginActivity activity;

    public LoginResultHandler(SocialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        finish(true);
    }

    @Override
    public void onError(UFError error) {
        DebugLog.logError(SocialLoginActivity.getTag(), "register failed: " + error);
        finish(false);
    }

    /**
     * The callback may arrive off the UI thread, so the dialog and the activity are touched only
     * inside runOnUiThread, and the result is stored on the activity before finish is called.
     */
    private void finish(final boolean succeeded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginProgressDialog dialog = SocialLoginActivity.getProgressDialog(activity);
                if (dialog != null) {
                    dialog.dismiss();
                }
                SocialLoginActivity.setLoginSucceeded(activity, succeeded);
                activity.finish();
            }
        });
    }
}

package app.shared.core.functions.sns.login;

import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;

import app.shared.core.common.log.DebugLog;

/**
 * Hands the code the sign-in page ended with to the login screen, which registers it.
 */
public class WebLoginListener {
    private final SocialLoginActivity activity;

    public WebLoginListener(SocialLoginActivity activity) {
        this.activity = activity;
    }

    public void onSignInCode(String code) {
        DebugLog.log(SocialLoginActivity.getTag(), "sign-in page done");
        SocialLoginActivity.requestSignInWithCode(activity, code);
    }
}

package app.sideview.common.core.csx.signin;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;

/**
 * The account check when no CSX id is stored: no account is registered from this app, so it
 * answers null (not registered).
 */
public class AccountCheckThread extends Thread {
    private final SignInCallbacks.ValueCallback<CsxAuth> callback;

    public AccountCheckThread(SignInCallbacks.ValueCallback<CsxAuth> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}

package app.shared.core.common.csx.auth;

import app.sideview.common.core.csx.signin.SignInCallbacks;

/**
 * The sign-in gateway's callbacks as the login screen names them.
 */
public class LoginCallbacks {

    /** Told the URL of the sign-in page. */
    public interface SignInUrlListener<T> extends SignInCallbacks.ValueCallback<T> {
    }

    /** Told whether the sign-in was registered. */
    public interface LoginResultListener extends SignInCallbacks.ResultCallback {
    }
}

package app.sideview.common.core.csx.signin;

import android.text.TextUtils;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.csx.quiver.UFError;

/**
 * Parameter checks and error notification shared by the sign-in gateway calls.
 */
public class SignInHelper {

    /**
     * False when there is no callback to answer, or (after telling the callback) when no
     * service is given.
     */
    public static boolean checkSignInUrlParams(SignInCallbacks.ValueCallback<String> callback, CsxAuth csxAuth) {
        if (callback == null) {
            return false;
        }
        if (csxAuth == null) {
            notifyError(callback, UFError.INVALID_PARAMS_ERROR);
            return false;
        }
        return true;
    }

    public static boolean checkRegisterParams(SignInCallbacks.ResultCallback callback, CsxAuth csxAuth, String sts) {
        if (callback == null) {
            return false;
        }
        if (csxAuth == null || TextUtils.isEmpty(sts)) {
            notifyError(callback, UFError.INVALID_PARAMS_ERROR);
            return false;
        }
        return true;
    }

    public static void notifyError(SignInCallbacks.ErrorCallback callback, UFError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}

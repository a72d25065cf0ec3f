/*
 * Turns the gateway's registration-check JSON into a service value for a ValueCallback, passing
 * client errors through unchanged.
 */
package app.sideview.common.core.csx.signin;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.csx.quiver.UFError;

import org.json.JSONObject;

import app.sideview.common.core.csx.client.CsxClient;

/**
 * Answers the service the CSX id is registered with, or null when it is not registered.
 */
public class IsRegisteredCallback implements CsxClient.ResponseCallback {
    private final SignInCallbacks.ValueCallback<CsxAuth> callback;

    public IsRegisteredCallback(SignInCallbacks.ValueCallback<CsxAuth> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json) {
        // A missing registered field reads as false, so the answer is null rather than an error.
        if (!json.optBoolean("registered")) {
            callback.onSuccess(null);
            return;
        }
        // The provider name is mapped to a service by CsxAuth.findByValue, whose result is passed
        // on as is.
        callback.onSuccess(CsxAuth.findByValue(json.optString("provider")));
    }

    @Override
    public void onError(UFError error) {
        SignInHelper.notifyError(callback, error);
    }
}

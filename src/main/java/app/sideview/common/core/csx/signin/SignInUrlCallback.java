/*
 * Validates the gateway's sign-in URL answer before handing it to a ValueCallback; errors from the
 * client are passed straight through.
 */
package app.sideview.common.core.csx.signin;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.csx.quiver.UFError;

import org.json.JSONObject;

import app.sideview.common.core.csx.client.CsxClient;

/**
 * Answers the sign-in URL the gateway gave (its "url").
 */
public class SignInUrlCallback implements CsxClient.ResponseCallback {
    private final SignInCallbacks.ValueCallback<String> callback;
    private final Context context;

    public SignInUrlCallback(SignInCallbacks.ValueCallback<String> callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject json) {
        String url = json.optString("url");
        // A missing or empty url field is reported as SERVER_ERROR, so onSuccess never receives an
        // empty string.
        if (TextUtils.isEmpty(url)) {
            callback.onError(UFError.SERVER_ERROR);
            return;
        }
        callback.onSuccess(url);
    }

    @Override
    public void onError(UFError error) {
        callback.onError(error);
    }
}

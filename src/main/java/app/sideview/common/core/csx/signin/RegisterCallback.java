/*
 * Completes a registration. The response must carry a non-empty csx_id, which is stored in the
 * app's persistent services before the session is set, and only then is the caller told of
 * success. Without an id the call counts as a server error and nothing is stored.
 */
package app.sideview.common.core.csx.signin;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.csx.quiver.UFError;

import org.json.JSONObject;

import app.sideview.common.core.csx.client.CsxClient;
import app.sideview.common.core.session.SessionManager;

/**
 * Keeps the CSX id and session the gateway gave for the registered sign-in, then tells the
 * callback.
 */
public class RegisterCallback implements CsxClient.ResponseCallback {
    private final Context context;
    private final SignInCallbacks.ResultCallback callback;

    public RegisterCallback(Context context, SignInCallbacks.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json) {
        String csxId = json.optString("csx_id");
        if (TextUtils.isEmpty(csxId)) {
            callback.onError(UFError.SERVER_ERROR);
            return;
        }
        ((TvSideViewApplication) context.getApplicationContext()).getServices().setCsxId(csxId);
        // The session is stored even when the field is missing, because optString never returns
        // null.
        SessionManager.getInstance().setSession(json.optString("session"));
        callback.onSuccess();
    }

    @Override
    public void onError(UFError error) {
        callback.onError(error);
    }
}

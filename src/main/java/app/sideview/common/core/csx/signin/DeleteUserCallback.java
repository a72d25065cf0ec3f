/*
 * Runs after the gateway answers a user deletion: on a response it clears the stored CSX id and
 * the in-process session before telling the caller, and on error it passes the error on without
 * clearing anything.
 */
package app.sideview.common.core.csx.signin;

import android.content.Context;

import com.draratro.tvsideview.common.csx.quiver.UFError;

import org.json.JSONObject;

import app.sideview.common.core.csx.client.CsxClient;
import app.sideview.common.core.services.AppServices;
import app.sideview.common.core.session.SessionManager;

/**
 * After the server deleted the user, forgets its CSX id and session here too.
 */
public class DeleteUserCallback implements CsxClient.ResponseCallback {
    private final AppServices services;
    private final Context context;
    private final SignInCallbacks.ResultCallback callback;

    public DeleteUserCallback(AppServices services, Context context, SignInCallbacks.ResultCallback callback) {
        this.services = services;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json) {
        // Local state is cleared before onSuccess, so the caller already sees no account when
        // told.
        services.setCsxId(null);
        SessionManager.getInstance().clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(UFError error) {
        SignInHelper.notifyError(callback, error);
    }
}

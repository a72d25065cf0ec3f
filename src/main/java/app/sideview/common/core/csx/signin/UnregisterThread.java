/*
 * Clears the local sign-in state on its own thread, with no gateway request: the stored CSX id is
 * removed from preferences, then the session is dropped, then the optional callback is told of
 * success.
 */
package app.sideview.common.core.csx.signin;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;

import app.sideview.common.core.session.SessionManager;

/**
 * Forgets the registered sign-in on this device: the stored CSX id and the session.
 */
public class UnregisterThread extends Thread {
    private final Context context;
    private final SignInCallbacks.ResultCallback callback;

    public UnregisterThread(Context context, SignInCallbacks.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        ((TvSideViewApplication) context.getApplicationContext()).getServices().setCsxId(null);
        SessionManager.getInstance().clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}

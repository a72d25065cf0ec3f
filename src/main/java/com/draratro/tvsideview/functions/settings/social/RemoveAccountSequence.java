/*
 * Runs a one-shot account removal flow for an activity and reports one Result to a listener. start
 * builds an instance and runs startSequence. With no active network it reports NetworkError at
 * once. If an account is present it hands loginCallback to TokenRefresher; otherwise it calls
 * SignInGateway.deleteUser with a SignInCallback. The static helpers at the bottom let those
 * callback objects reach the private steps and the shared removed flag and message, which
 * notifyResult sends along with the result.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway;

import app.base.core.common.auth.callback.LoginCallback;
import app.base.core.common.auth.account.AccountChecker;
import app.base.core.functions.settings.social.LoginCallbackImpl;
import app.base.core.functions.settings.social.SignInCallback;
import app.base.core.functions.sns.login.SettingsChecker;
import app.base.core.ui.signin.token.TokenRefresher;

public class RemoveAccountSequence {
    public static final String TAG = "RemoveAccountSequence";
    public final Activity activity;
    /**
     * Starts false and only changes through setRemoved, so callbacks can record that removal has
     * already run.
     */
    public boolean removed = false;
    public final ResultListener listener;
    /**
     * Sent with every result; it stays empty unless setMessage runs before dispatchResult.
     */
    public String message = "";
    /**
     * Field initializers run before the constructor body, so this callback gets the instance while
     * activity and listener are still null and must not read them when it is built.
     */
    public final LoginCallback loginCallback = new LoginCallbackImpl(this);

    public enum Result {
        Success,
        NetworkError,
        TokenError,
        ChanToruMaintenance,
        ChanToruError,
        ChanToruSuccessed,
        CsxError,
    }

    public interface ResultListener {
        void onResult(Result result, String str);
    }

    public RemoveAccountSequence(Activity activity, ResultListener resultListener) {
        this.activity = activity;
        this.listener = resultListener;
    }

    private void startSequence() {
        // The network check comes first, so no gateway or token call is made while offline.
        if (!isNetworkConnected()) {
            notifyResult(Result.NetworkError);
            return;
        }
        if (AccountChecker.isAccountAvailable(this.activity)) {
            TokenRefresher.refresh(this.activity, this.loginCallback);
        } else {
            signIn();
        }
    }

    private void notifyResult(Result result) {
        // With a null listener every result is dropped.
        if (this.listener != null) {
            this.listener.onResult(result, this.message);
        }
    }

    private void removeAccount() {
        // Unregisters with no callback, then flags that device sync is needed; ForwardingReceiver
        // checks that flag after a later login and starts SyncDevicesSequence.
        SignInGateway.unregister(this.activity,  null);
        new SettingsChecker(this.activity).setSyncRequired(true);
    }

    private boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // disconnected.
        NetworkInfo networkInfo = ((ConnectivityManager) this.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void signIn() {
        SignInGateway.deleteUser(this.activity,  new SignInCallback(this));
    }

    public static void start(Activity activity, ResultListener resultListener) {
        new RemoveAccountSequence(activity, resultListener).startSequence();
    }

    // Accessors used by the callback classes of this sequence
    public static String getLogTag() {
        return TAG;
    }

    public static void requestSignIn(RemoveAccountSequence sequence) {
        sequence.signIn();
    }

    public static void requestRemoveAccount(RemoveAccountSequence sequence) {
        sequence.removeAccount();
    }

    public static Activity getActivity(RemoveAccountSequence sequence) {
        return sequence.activity;
    }

    public static boolean isRemoved(RemoveAccountSequence sequence) {
        return sequence.removed;
    }

    /**
     * Returns the stored value so a caller can set and test the flag in one expression.
     */
    public static boolean setRemoved(RemoveAccountSequence sequence, boolean removed) {
        sequence.removed = removed;
        return removed;
    }

    public static void dispatchResult(RemoveAccountSequence sequence, Result result) {
        sequence.notifyResult(result);
    }

    public static String setMessage(RemoveAccountSequence sequence, String message) {
        sequence.message = message;
        return message;
    }
}

/*
 * Static entry points for account sign-in: they check their inputs, then hand the work to the
 * CsxClient singleton or to a background thread, and report back through the caller's callback. A
 * sign-in URL is requested for a chosen CsxAuth provider, and register sends an sts string to the
 * service. isRegistered and deleteUser read the stored id from the application's AppServices, and
 * signOut starts unregistering and then clears the session and web cookies. StatusCode maps
 * integer status codes from the service to named constants.
 */
package com.draratro.tvsideview.common.csx.calutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.draratro.tvsideview.common.csx.quiver.UFError;

import com.draratro.tvsideview.common.TvSideViewApplication;
import app.sideview.common.core.csx.client.CsxClient;
import app.sideview.common.core.csx.signin.AccountCheckThread;
import app.sideview.common.core.csx.signin.DebugLog;
import app.sideview.common.core.csx.signin.DeleteUserCallback;
import app.sideview.common.core.csx.signin.IsRegisteredCallback;
import app.sideview.common.core.csx.signin.RegisterCallback;
import app.sideview.common.core.csx.signin.SignInCallbacks.ResultCallback;
import app.sideview.common.core.csx.signin.SignInCallbacks.ValueCallback;
import app.sideview.common.core.csx.signin.SignInHelper;
import app.sideview.common.core.csx.signin.SignInUrlCallback;
import app.sideview.common.core.csx.signin.UnregisterThread;
import app.sideview.common.core.services.AppServices;
import app.sideview.common.core.session.SessionManager;
import app.sideview.common.core.util.NetworkStateChecker;

public class SignInGateway {
    /**
     * Each provider carries the lowercase string sent to the service; findByValue reverses value()
     * and returns null for an unknown or null string, because equals with a null argument is
     * false.
     */
    public enum CsxAuth {
        MDCIM("mdcim"), FACEBOOK("facebook"), TWITTER("twitter"), YAHOOJP("yahoojp");
        public String name;
        private CsxAuth(final String name) {
            this.name = name;
        }
        public String value() {
            return this.name;
        }
        public static CsxAuth findByValue(final String name) {
            for (final CsxAuth auth : values()) {
                if (auth.name.equals(name)) {
                    return auth;
                }
            }
            return null;
        }
    }
    public static void getSignInUrl(final Context context, final CsxAuth csxAuth, final ValueCallback<String> callback) {
        getSignInUrl(context, csxAuth, null, callback);
    }
    /**
     * otp may be null, which is what the two-argument overload passes; when context is null or the
     * parameter check fails, no request is sent and this method itself invokes no callback.
     */
    public static void getSignInUrl(final Context context, final CsxAuth csxAuth, final String otp, final ValueCallback<String> callback) {
        DebugLog.log(TAG, "getSignInUrl: " + csxAuth.name());
        if ((null == context) || !SignInHelper.checkSignInUrlParams(callback, csxAuth)) {
            return;
        }
        // The reply goes to SignInUrlCallback, which is given both the caller's callback and the
        // context.
        CsxClient.getInstance().requestSignInUrl(csxAuth.value(), otp, new SignInUrlCallback(callback, context));
    }
    public static void register(final Context context, final CsxAuth csxAuth, final String sts, final ResultCallback callback) {
        DebugLog.log(TAG, "register: " + csxAuth.name());
        // Same guard as getSignInUrl: a null context or a failed check ends the call here without
        // a request.
        if ((null == context) || !SignInHelper.checkRegisterParams(callback, csxAuth, sts)) {
            return;
        }
        CsxClient.getInstance().register(sts, new RegisterCallback(context, callback));
    }
    /**
     * Signs in with a token the service's own sign-in gave; the gateway registers it as it does
     * the sts of its sign-in page.
     */
    public static void signInWithToken(final Context context, final CsxAuth csxAuth, final String token, final ResultCallback callback) {
        register(context, csxAuth, token, callback);
    }
    public static void isRegistered(final Context context, final ValueCallback<CsxAuth> callback) {
        DebugLog.log(TAG, "isRegistered");
        if (null == context) {
            SignInHelper.notifyError(callback, UFError.GENERAL_ERROR);
            return;
        }
        // The cast needs the application object to be a TvSideViewApplication; any other
        // application class throws ClassCastException here.
        final AppServices services = ((TvSideViewApplication)context.getApplicationContext()).getServices();
        final String csxId = services.getCsxId();
        // With no stored id, the account is checked on a new AccountCheckThread; otherwise the
        // service is asked directly whether that id is registered.
        if (TextUtils.isEmpty(csxId)) {
            new AccountCheckThread(callback).start();
        } else {
            CsxClient.getInstance().checkRegistered(csxId, new IsRegisteredCallback(callback));
        }
    }
    public static void unregister(final Context context, final ResultCallback callback) {
        DebugLog.log(TAG, "unregister");
        if (null == context) {
            SignInHelper.notifyError(callback, UFError.GENERAL_ERROR);
            return;
        }
        // Unregistering runs on its own thread, so this method returns before that work completes.
        new UnregisterThread(context, callback).start();
    }
    public static void deleteUser(final Context context, final ResultCallback callback) {
        DebugLog.log(TAG, "deleteUser");
        if (null == context) {
            SignInHelper.notifyError(callback, UFError.GENERAL_ERROR);
            return;
        }
        final AppServices services = ((TvSideViewApplication)context.getApplicationContext()).getServices();
        final String csxId = services.getCsxId();
        // Unlike isRegistered, a missing id is reported as an error here, since there is no id to
        // send for deletion.
        if (TextUtils.isEmpty(csxId)) {
            SignInHelper.notifyError(callback, UFError.GENERAL_ERROR);
            return;
        }
        CsxClient.getInstance().deleteUser(csxId, new DeleteUserCallback(services, context, callback));
    }
    /**
     * Forgets the registered sign-in on this device and the sign-in pages' cookies.
     */
    public static void signOut(final Context context, final ResultCallback callback) {
        // clearCookies runs right after the unregister thread is started, not after it finishes.
        // It also runs when a null context made unregister report an error.
        unregister(context, callback);
        clearCookies();
    }
    public static void clearCookies() {
        SignInGateway.removeAllCookies2();
    }
    @SuppressLint("NewApi")
    public static void removeAllCookies2() {
        DebugLog.log(TAG, "in removeAllCookies");
        // The app's session is cleared first, then the WebView cookie store.
        SessionManager.getInstance().clear();
        // removeAllCookies(ValueCallback) exists only on newer API levels
        if (NetworkStateChecker.isLollipopOrLater()) {
            // Passing null means no completion callback is wanted.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }
    public static String getTag() {
        return TAG;
    }
    public static final String TAG = "SignInGateway";
    /**
     * Looking up a constant by its numeric value goes through getCode.
     */
    public enum StatusCode {
        /** Undefined. */
        Undefined(-1),
        Success(0),
        Assert(33751552),
        ParameterError(33751557),
        NeedAuth(33751559),
        SubAccountAuthRequired(33751563),
        Unauthorized(67305986),
        NPCancel(67306242),
        ServerError(67371264),
        SignInGWError(67371265),
        InvalidParameter(67371266),
        Configure(67371267),
        OAuth1Method(67371268),
        ExternalServiceRequest(67371280),
        AccessTokenGetError(67371281),
        UserInfoGetError(67371282),
        MatchingInfoNotFound(67371297),
        MatchingInfoMismatch(67371298),
        MappingAlreadyExists(67371299),
        MappingNotFound(67371300),
        MappingMismatch(67371301),
        UnmatchNotAllowed(67371303),
        SubAccountEntityNotFound(151060740),
        SubAccountAssert(151060736),
        /**
         * MainAccountAssert shares 33751552 with Assert, and getCode returns the first match in
         * declaration order, so that value always yields Assert.
         */
        MainAccountAssert(33751552),
        LinkedWithAnotherUser(201458180);

        public final int code;
        private StatusCode(final int code) {
            this.code = code;
        }
        public static StatusCode getCode(final int value) {
            // A linear scan over all constants; any value with no matching constant falls back to
            // Undefined, which is the same constant that -1 maps to.
            for (StatusCode code: StatusCode.values()) {
                if (code.code == value) { return code; }
            }
            return Undefined;
        }
    }
}

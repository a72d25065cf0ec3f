package app.shared.core.functions.settings.sns;

import android.content.Context;
import android.webkit.CookieManager;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;

import app.shared.core.common.log.DebugLog;

/**
 * Settings of the web login before its page opens.
 */
public class SnsLoginSettings {
    private static final String TAG = SnsLoginSettings.class.getSimpleName();

    /**
     * A new sign-in: the session cookies of an earlier sign-in page are dropped, so the page asks
     * for the account.
     */
    public static void applyLoginSettings(Context context) {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /**
     * Linking a service to the signed-in account: the account's cookies are kept.
     */
    public static void applyLinkedSettings(Context context, CsxAuth service) {
        DebugLog.log(TAG, "link " + service.value());
    }
}

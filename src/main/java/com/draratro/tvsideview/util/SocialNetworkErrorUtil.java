/*
 * Turns social-service failures into toast messages and clears stored Facebook or Twitter sign-in
 * when an intention response code signals an auth problem. showErrorMessages calls
 * buildIntentionMessages, which handles each service's code and then gathers its message;
 * buildErrorMessage and getErrorMessage cover single UFError values. Message text comes from
 * SocialMessageBuilder, and auth state is changed through SettingsChecker.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.SocialService;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.intention.IntentionResponseCode;
import com.draratro.tvsideview.common.csx.quiver.UFError;

import lib.shared.core.common.util.DebugLog;
import lib.shared.core.csx.account.settings.SettingsChecker;
import lib.shared.core.helper.ToastHelper;
import lib.shared.core.helper.SocialMessageBuilder;

import java.util.Map;

public class SocialNetworkErrorUtil {

    public static final String TAG = SocialNetworkErrorUtil.class.getSimpleName();

    /**
     * Shows one long toast holding every service's message; when the built text is empty (e.g. an
     * empty map or only CSX entries) nothing is shown and null is returned.
     */
    public static String showErrorMessages(Context context, SocialAction action, Map<SocialService, IntentionResponseCode> errorCodes) {
        String messages = buildIntentionMessages(context, action, errorCodes);
        if (TextUtils.isEmpty(messages)) {
            return null;
        }

        ToastHelper.show(context, messages, Toast.LENGTH_LONG);
        return messages;
    }

    public static String buildErrorMessage(Context context, SocialAction action, UFError errorType) {
        String msg = null;
        // Only the four listed errors produce a toast; BAD_REQUEST_ERROR and every value not
        // listed return null without showing anything.
        switch (errorType) {
        case BAD_REQUEST_ERROR:
            break;
        case ACCOUNT_EXPIRED_ERROR:
        case SERVER_ERROR:
        case SERVER_MAINTENANCE_ERROR:
        case REQUEST_TIMEOUT_ERROR:
            msg = getErrorMessage(context, action, errorType);
            ToastHelper.show(context, msg, Toast.LENGTH_LONG);
            break;
        }
        return msg;
    }

    public static String getErrorMessage(Context context, SocialAction action, UFError errorType) {
        if (context == null) {
            return null;
        }

        String returnVal = null;

        // A canceled login yields null, so a user cancel has no message.
        if (action == SocialAction.Login && errorType == UFError.CANCELED) {
            return returnVal;
        }

        returnVal = SocialMessageBuilder.getErrorMessage(context, action, errorType);
        return returnVal;
    }

    /**
     * The response code alone decides which account's sign-in is cleared; the Facebook codes clear
     * Facebook auth, the Twitter codes clear Twitter auth, and any other code changes nothing.
     */
    public static void handleIntentionError(Context context, SocialService service, IntentionResponseCode code) {
        switch (code) {
        case FB_PASSWORD_CHANGED:
        case FB_TOKEN_EXPIRED:
        case FB_AUTH_ERROR:
        case FB_REAUTH_REQUIRED:
        case FB_PERMISSION_DENIED:
            new SettingsChecker(context).clearAuth(SignInGateway.CsxAuth.FACEBOOK);
            break;
        case TW_TOKEN_EXPIRED:
        case TW_SUSPENDED:
        case TW_AUTH_ERROR:
            new SettingsChecker(context).clearAuth(SignInGateway.CsxAuth.TWITTER);
            break;
        default:
            break;
        }
    }

    public static String buildIntentionMessages(Context context, SocialAction action, Map<SocialService, IntentionResponseCode> intentionErrors) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SocialService, IntentionResponseCode> entry : intentionErrors.entrySet()) {
            SocialService service = entry.getKey();
            IntentionResponseCode code = entry.getValue();

            // Auth clearing runs for every entry, including CSX, before CSX entries are skipped
            // for message text.
            handleIntentionError(context, service, code);

            if (service == SocialService.CSX) {
                continue;
            }

            // The separator is added before each later non-CSX entry even if its message then
            // turns out empty, so the result can hold blank lines.
            if (sb.length() > 0) {
                sb.append("\n");
            }

            String message = SocialMessageBuilder.getIntentionMessage(context, action, service, code);
            if (!TextUtils.isEmpty(message)) {
                DebugLog.debug(TAG, "hoge: " + service + " " + code + " " + message);
                sb.append(message);
            }
        }

        return sb.toString();
    }

    /**
     * Does nothing unless the user is signed in; only BAD_REQUEST_ERROR and ACCOUNT_EXPIRED_ERROR
     * have an effect.
     */
    @Deprecated
    public static void handleDeprecatedError(Context context, SocialAction action, UFError errorType) {
        SettingsChecker checker = new SettingsChecker(context);
        if (!checker.isSignedIn()) {
            return;
        }

        switch (errorType) {
        // BAD_REQUEST_ERROR signs out and then falls through, so it also marks the account expired
        // and shows the short toast; ACCOUNT_EXPIRED_ERROR only marks and toasts.
        case BAD_REQUEST_ERROR:
            SignInGateway.signOut(context, null);
            // falls through
        case ACCOUNT_EXPIRED_ERROR:
            new SettingsChecker(context).setAccountExpired(true);

            ToastHelper.show(context, SocialMessageBuilder.getErrorMessage(context, action, errorType), Toast.LENGTH_SHORT);
            return;
        default:
            break;
        }
    }

    /**
     * Passed to SocialMessageBuilder to pick message text; getErrorMessage compares only Login
     * against it.
     */
    public static enum SocialAction {
        Favorite, UnFavarite, Share, GetFeed, GetPostDetail, GetFavoriteList, GetReminderList, Like, UnLike, Comment, GetProfile, GetSetting, UpdateSetting, Login, GetFavoriteNum, LetsWatchInvitation, LetsWatchFrientList, RemoteLogin, GetRecommendation,
    }
}

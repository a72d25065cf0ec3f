package lib.shared.core.helper;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.SocialService;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.intention.IntentionResponseCode;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil.SocialAction;

/**
 * The texts told to the user when a social action fails.
 */
public class SocialMessageBuilder {

    /** The text of a failed call of the vendor's social services. */
    public static String getErrorMessage(Context context, SocialAction action, UFError errorType) {
        switch (errorType) {
        case SERVER_MAINTENANCE_ERROR:
            return context.getString(R.string.DIGI_r2_654_0001);
        case REQUEST_TIMEOUT_ERROR:
            return context.getString(R.string.device_connect_timeout);
        case ACCOUNT_EXPIRED_ERROR:
            return context.getString(R.string.espresso_dialog_message_sns_token_expired);
        default:
            return context.getString(R.string.IDMR_TEXT_FAILED_TO_RECEIVE_INFO);
        }
    }

    /**
     * The text of a social network's answer to the action: its sign-in expired, or it failed;
     * null when it succeeded.
     */
    public static String getIntentionMessage(Context context, SocialAction action, SocialService service, IntentionResponseCode code) {
        switch (code) {
        case SUCCESS:
            return null;
        case FB_PASSWORD_CHANGED:
        case FB_TOKEN_EXPIRED:
        case FB_AUTH_ERROR:
        case FB_REAUTH_REQUIRED:
        case TW_TOKEN_EXPIRED:
        case TW_AUTH_ERROR:
            return context.getString(R.string.espresso_dialog_message_sns_token_expired);
        default:
            return context.getString(R.string.IDMR_TEXT_FAILED_TO_RECEIVE_INFO);
        }
    }
}

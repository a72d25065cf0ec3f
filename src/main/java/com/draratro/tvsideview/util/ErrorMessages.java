/*
 * Maps result codes from search, generic responses and EPG requests to localized popup texts. The
 * search and response mappings are identical. Any code they don't list falls back to the
 * check-network message, and so does the EPG default. A null code throws NullPointerException at
 * the switch, as it does in any enum switch.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.EpgResponse;

public class ErrorMessages {
    public static final String TAG = "m";

    public static String getSearchErrorMessage(Context context, SearchResultCode resultCode) {
        // NetworkError and WiFiError share the network hint, and ServerError and BadRequestError
        // share NO_CONNECT_2.
        switch (resultCode) {
            case NetworkError:
            case WiFiError:
                return context.getString(R.string.POPUP_CONTENTS_CHECK_NETWORK);
            case NotFound:
                return context.getString(R.string.POPUP_CONTENTS_ERROR);
            case ServerError:
            case BadRequestError:
                return context.getString(R.string.POPUP_CONTENTS_NO_CONNECT_2);
            case UnavailableError:
                return context.getString(R.string.POPUP_CONTENTS_AWAKE);
        // Unlisted codes leave the switch and reach the fallback return below.
        default:
            break;
        }
        return context.getString(R.string.POPUP_CONTENTS_CHECK_NETWORK);
    }

    public static String getResponseErrorMessage(Context context, Response.ResultCode resultCode) {
        switch (resultCode) {
        case NetworkError:
        case WiFiError:
            return context.getString(R.string.POPUP_CONTENTS_CHECK_NETWORK);
        case NotFound:
            return context.getString(R.string.POPUP_CONTENTS_ERROR);
        case ServerError:
        case BadRequestError:
            return context.getString(R.string.POPUP_CONTENTS_NO_CONNECT_2);
        case UnavailableError:
            return context.getString(R.string.POPUP_CONTENTS_AWAKE);
        default:
            break;
        }
        return context.getString(R.string.POPUP_CONTENTS_CHECK_NETWORK);
    }

    /**
     * Uses a different mapping from the other two: InternalServerError maps to the AWAKE text,
     * ServerUnavailable maps to NO_CONNECT_2, and the default branch returns directly.
     */
    public static String getEpgErrorMessage(Context context, EpgResponse.EpgResponseCode resultCode) {
        switch (resultCode) {
        case NotFound:
            return context.getString(R.string.POPUP_CONTENTS_ERROR);
        case InternalServerError:
            return context.getString(R.string.POPUP_CONTENTS_AWAKE);
        case ServerUnavailable:
            return context.getString(R.string.POPUP_CONTENTS_NO_CONNECT_2);
        default:
            return context.getString(R.string.POPUP_CONTENTS_CHECK_NETWORK);
        }
    }
}

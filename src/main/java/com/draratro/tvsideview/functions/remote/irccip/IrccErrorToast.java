/*
 * Maps an IRCC StatusCode to a string resource and shows it through the RemoteUiFactory message
 * UI. IrccError and ApplicationException share one message. Any status not listed, including null,
 * falls back to R.string.ircc_error.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import app.remoteui.RemoteUiFactory;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.ircc.StatusCode;

public class IrccErrorToast {
    public static void showIrccErrorToast(Context context, StatusCode status) {
        int messageId = 0;
        if (StatusCode.WiFiError.equals(status) && context != null) {
            messageId = R.string.streaming_preparing;
        } else if (StatusCode.NetworkError.equals(status)) {
            messageId = R.string.channel_setup_undefined_error;
        } else if (StatusCode.IrccError.equals(status)) {
            messageId = R.string.recorder_cannot_process_request;
        } else if (StatusCode.NotAcceptable.equals(status)) {
            // NotAcceptable returns before a message is built, so it is the only status that shows
            // nothing.
            return;
        } else if (StatusCode.UnavailableError.equals(status)) {
            messageId = R.string.remote_registration_failed;
        } else if (StatusCode.ApplicationException.equals(status)) {
            messageId = R.string.recorder_cannot_process_request;
        } else {
            messageId = R.string.ircc_error;
        }
        RemoteUiFactory.create(context).showMessage(context.getString(messageId));
    }
}

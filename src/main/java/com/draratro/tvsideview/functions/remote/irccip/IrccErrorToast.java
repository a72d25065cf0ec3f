package com.draratro.tvsideview.functions.remote.irccip;

import app.remoteui.RemoteUiFactory;

import android.content.Context;

import com.draratro.tvsideview.common.ircc.StatusCode;

public class IrccErrorToast {
    /**
     * Maps a status to a message resource and shows it through RemoteUiFactory. IrccError and
     * ApplicationException share one message. Any status not listed gets the last, generic one.
     */
    public static void showIrccErrorToast(Context context, StatusCode status) {
        int messageId = 0;
        if (StatusCode.WiFiError.equals(status) && context != null) {
            messageId = 2131820920;
        } else if (StatusCode.NetworkError.equals(status)) {
            messageId = 2131820910;
        } else if (StatusCode.IrccError.equals(status)) {
            messageId = 2131820907;
        } else if (StatusCode.NotAcceptable.equals(status)) {
            return;
        } else if (StatusCode.UnavailableError.equals(status)) {
            messageId = 2131820958;
        } else if (StatusCode.ApplicationException.equals(status)) {
            messageId = 2131820907;
        } else {
            messageId = 2131820903;
        }
        RemoteUiFactory.create(context).showMessage(context.getString(messageId));
    }
}

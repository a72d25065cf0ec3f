/*
 * Runs a one-shot login to the ChanToru service and reports the result to a caller-supplied
 * callback. start builds a sequence and reads the account token from the application. A missing
 * token reports CsxAuthInfoError at once; otherwise a ChanToruLoginRequest is sent with a
 * ChanToruLoginRequestCallback that holds this sequence. The static notifySuccess and
 * notifyChanToruError helpers pass outcomes on to the private senders, and each sender does
 * nothing when the listener is null.
 */
package com.draratro.tvsideview.ui.sequence.chantoru;

import android.content.Context;
import android.text.TextUtils;

import lib.app.core.common.log.DebugLog;
import lib.app.core.common.TvSideViewApplication;
import lib.app.core.common.chantoru.ChanToruResponse;
import lib.app.core.common.chantoru.request.ChanToruLoginRequest;
import lib.app.core.ui.sequence.chantoru.ChanToruLoginRequestCallback;

public class ChanToruLoginSequence {

    public static final String TAG = ChanToruLoginSequence.class.getSimpleName();
    public final Context context;

    public ChanToruLoginSequence(Context context, ChanToruLoginCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    public static void notifySuccess(ChanToruLoginSequence sequence) {
        sequence.sendSuccess();
    }

    public static Context getContext(ChanToruLoginSequence sequence) {
        return sequence.context;
    }

    public static void notifyChanToruError(ChanToruLoginSequence sequence, ChanToruResponse response) {
        sequence.sendChanToruError(response);
    }

    private void prepareCsxToken() {
        DebugLog.debug(TAG, "prepareCSXToken()");
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();

        String token = app.getCsxAccount().getCsxToken();
        // TextUtils.isEmpty is true for both null and "", so no network request is made without a
        // usable token.
        if (TextUtils.isEmpty(token)) {
            sendCsxAuthError();
        } else {
            chanToruLogin(token);
        }
    }

    private void chanToruLogin(String token) {
        DebugLog.debug(TAG, "chanToruLogin()");

        ChanToruLoginRequest chanToruLoginRequest = new ChanToruLoginRequest();
        chanToruLoginRequest.login(token, new ChanToruLoginRequestCallback(this));

    }

    private void sendChanToruError(ChanToruResponse response) {
        if (listener != null) {
            // An enum constant is one shared instance, so the response stored here is what any
            // later reader of ChanToruError sees until the next error replaces it.
            ChanToruLoginSequence.LoginError error = ChanToruLoginSequence.LoginError.ChanToruError;
            error.setChanToruResponse(response);
            listener.onError(error);
        }
    }

    private void sendCsxAuthError() {
        if (listener != null) {
            listener.onError(ChanToruLoginSequence.LoginError.CsxAuthInfoError);
        }
    }

    private void sendSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * May be null; every sender checks it before calling, so a null listener turns the whole
     * sequence into a silent login.
     */
    public final ChanToruLoginCallback listener;

    public interface ChanToruLoginCallback {
        void onSuccess();
        void onError(LoginError errorReason);
    }

    public enum LoginError {
        CsxAuthInfoError,
        ChanToruError;

        public ChanToruResponse response;

        /**
         * Only ChanToruError carries a server response; asking CsxAuthInfoError for one throws
         * instead of returning a stale or null value.
         */
        public ChanToruResponse getChanToruResponse() {
            if (this != ChanToruError) {
                throw new IllegalStateException("This function is available only in case of ChanToruError");
            }
            return response;
        }

        public void setChanToruResponse(ChanToruResponse response) {
            this.response = response;
        }
    }

    /**
     * This is a utility method to authenticate chantoru
     */
    public static void start(Context context, ChanToruLoginCallback listener){
        ChanToruLoginSequence sequence = new ChanToruLoginSequence(context, listener);
        sequence.prepareCsxToken();
    }

}

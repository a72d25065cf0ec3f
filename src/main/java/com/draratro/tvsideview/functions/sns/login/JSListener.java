package com.draratro.tvsideview.functions.sns.login;

import android.webkit.JavascriptInterface;

import com.draratro.tvsideview.common.util.DevLog;

/**
 * Bridge exposed to the login page's JavaScript: the page stores its response
 * and then closes, which hands the stored response to the listener.
 */
class JSListener {

    private static final String TAG = JSListener.class.getSimpleName();

    private final LoginResponseListener mListener;

    private String mResponseParameter;

    public JSListener(LoginResponseListener listener) {
        this.mListener = listener;
    }

    @JavascriptInterface
    public void setResponseParameter(String responseParameter) {
        mResponseParameter = responseParameter;
    }

    @JavascriptInterface
    public void close() {
        DevLog.d(TAG, "[param] " + mResponseParameter);
        // A null listener is allowed; the response is then only logged.
        if (mListener != null) {
            // Passes the last value stored, or null if the page closes without setting one.
            mListener.onResponse(mResponseParameter);
        }
    }
}

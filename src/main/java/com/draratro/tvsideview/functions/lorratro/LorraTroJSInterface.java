/*
 * Exposes methods to JavaScript running in the web app's WebView. Each annotated method forwards
 * to the WebAppController or to the hosting LorraTroFragment after a light argument check.
 */
package com.draratro.tvsideview.functions.lorratro;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import app.lorratro.WebAppController;
import app.meldazo.LorraTroFragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;

public class LorraTroJSInterface {

    private static final String LOG_TAG = "LorraTroJSInterface";

    private final WebAppController mBLManager;

    private final LorraTroFragment mFragment;

    /**
     * Limit in bytes of the encoded message: 16 * 1024 = 16384. getBytes() uses the platform
     * default charset, so non-ASCII text reaches the limit with fewer characters.
     */
    private static int MAX_MESSAGE_SIZE = 16 * 1024;

    public LorraTroJSInterface(WebAppController blManager, LorraTroFragment fragment) {
        mBLManager = blManager;
        mFragment = fragment;
    }

    @JavascriptInterface
    public void checkMakerJSLoaded(boolean isMakerJSLoaded) {
        mFragment.onMakerJsChecked(isMakerJSLoaded);
    }

    /**
     * This method is called from JS to check the connection state.
     */
    @SuppressWarnings("static-access")
    @JavascriptInterface
    public boolean isConnected() {
        return mBLManager.hasDeviceId();
    }

    /**
     * Returns false without opening anything for a null or empty URL; otherwise returns true once
     * the fragment has been asked to open it.
     */
    @JavascriptInterface
    public boolean openWindow(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        mFragment.openExternalUrl(url);
        return true;
    }

    @JavascriptInterface
    public void replaceApplication(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mFragment.loadUrl2(url);
    }

    @SuppressWarnings("static-access")
    @JavascriptInterface
    public void sendTextToHostDevice(String message) {
        // Empty or oversized messages are dropped without any signal to the calling script.
        if (!TextUtils.isEmpty(message) && message.getBytes().length <= MAX_MESSAGE_SIZE) {
            mBLManager.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void showCAUserInterface() {
        // A fragment not attached to an activity has none, and the call then does nothing.
        FragmentActivity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }
        ((TvSideView)activity.getApplicationContext()).getRemoteManager().startRemoteSelection(ExecuteType.shortcut,activity);
    }

    public void log(String msg) {
    }
}

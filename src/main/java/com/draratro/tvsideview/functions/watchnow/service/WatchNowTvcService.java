/*
 * Handles tune requests sent in intent extras. onHandleIntent runs on the IntentService worker
 * thread, so it hands the tuning to TuneRunnable on the UI thread of the activity returned by
 * EspressoApp.getActivity(). Intents with no extras, or with an action other than ACTION_TUNE, are
 * ignored.
 */
package com.draratro.tvsideview.functions.watchnow.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.tvsideview.common.util.Logger;

public class WatchNowTvcService extends IntentService {
    public static final String EXTRA_ACTION = "com.draratro.tvsideview.functions.watchnow.action";
    private static final String EXTRA_CHANNEL_NO = "com.draratro.tvsideview.functions.watchnow.channelNo";
    private static final String EXTRA_CHANNEL_ID = "com.draratro.tvsideview.functions.watchnow.channelId";
    private static final String EXTRA_CHANNEL_SIGNAL = "com.draratro.tvsideview.functions.watchnow.channelSignal";
    public static final int ACTION_TUNE = 1;

    static final String TAG = WatchNowTvcService.class.getSimpleName();

    public WatchNowTvcService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets the platform create the service from the manifest.
     */
    public WatchNowTvcService() {
        super("WatchNowTvcService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "on onHandleIntent");
        String channelNo;
        String channelId;
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        channelNo = extras.getString(EXTRA_CHANNEL_NO);
        // getInt gives 0 when the extra is missing, which matches no case, so such an intent does
        // nothing.
        int action = extras.getInt(EXTRA_ACTION);
        channelId = extras.getString(EXTRA_CHANNEL_ID);
        String signal = extras.getString(EXTRA_CHANNEL_SIGNAL);

        switch (action) {
            case ACTION_TUNE:
                Activity context = EspressoApp.getActivity();
                // The request is logged and dropped unless the current activity is a
                // FragmentActivity.
                if (context == null || !(context instanceof FragmentActivity)) {
                    Logger.error(TAG, "Context null in Service Cannot tune " + channelNo);
                    return;
                } else {
                    // runOnUiThread is needed because the tuning touches the UI, and this method
                    // is not on the main thread.
                    context.runOnUiThread(new TuneRunnable(this, context, signal, channelNo, channelId));
                }
                break;

            default:
                break;
        }
    }
}

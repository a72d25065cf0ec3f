/*
 * Reads the "referrer" string extra from each broadcast it receives, logs the intent and the
 * value, and saves the value in the application settings when it is non-empty.
 */
package com.draratro.tvsideview.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.util.Logger;

/*
    BroadcastReceiver that receives the install referrer parameter
    and stores it in the preferences.
 */
public class GAInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("GAInstallReferrerReceiver.onReceive():\n" + intent.toString());
        String referrer = intent.getStringExtra("referrer");
        Logger.log("referer = " + referrer);
        // A missing or empty extra leaves any previously stored referrer unchanged.
        if(referrer != null && ! referrer.isEmpty()) {
            // The cast requires the application context to be a TvSideViewApplication, or a
            // ClassCastException is thrown.
            TvSideViewApplication tvsideviewapp = (TvSideViewApplication) context.getApplicationContext();
            tvsideviewapp.getSettings().setInstallReferrer( referrer );
            Logger.log("referrer stored in preferences");
        }
    }
}

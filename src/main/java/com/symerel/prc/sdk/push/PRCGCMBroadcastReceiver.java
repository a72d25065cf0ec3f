package com.symerel.prc.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.symerel.prc.sdk.PRCPreference;

/**
 * Receiver for receiving GCM notification.
 * Forwards the received intent to the configured push intent service.
 */
public class PRCGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Invoke when receive intent on this receiver.
     *
     * @param context    -context of intent processing.
     * @param intent    -intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Context app = context.getApplicationContext();
        if (app != null) {
            String serviceName = PRCPreference.getPushIntentServiceName(app);
            // An empty name, as before initialize, drops the message and leaves the result code
            // unset.
            if (serviceName.length() > 0) {
                // startWakefulService holds a wake lock until the service calls
                // completeWakefulIntent.
                startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), serviceName)));
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}

/*
 * Turns recording reminder alarms and boot into work for
 * RecordingReminderNotificationHandlerService. Each handled action yields a bundle whose action
 * extra tells the service what to do, and broadcasts before the application is initialized are
 * ignored.
 */
package com.draratro.tvsideview.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent;
import com.draratro.tvsideview.TvSideView;

public class RecordingReminderNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = RecordingReminderNotificationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        intent.getAction();

        final String action = intent.getAction();
        final Context applicationContext = context.getApplicationContext();

        if (action == null || !((TvSideView) applicationContext).isInitialized()) {
            return;
        }

        Bundle bundle = null;
        // A prefix match, so any action starting with the show string forwards the broadcast's
        // extras unchanged; those must already contain the action key the service reads.
        if (action.startsWith("com.draratro.tvsideview.common.alarmmanager.RECORDING_REMINDER_SHOW")) {
            bundle = intent.getExtras();
        }

        // An exact match on the plain reminder action replaces any bundle with one asking the
        // service to set alarms.
        if (action.equals("com.draratro.tvsideview.common.alarmmanager.RECORDING_REMINDER")) {
            bundle = new Bundle();
            bundle.putString("action", "action_set_alarms");
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Refresh the country code of all top picks contents
            for (int i = 0; i < 15; i++) {
                Content topPicksContent = TopPicksTabContent.getInstance(i);
                if (topPicksContent != null) {
                    topPicksContent.refreshCountryCode();
                }
            }
            bundle = new Bundle();
            bundle.putString("action", "action_reschedule_job");
        }

        // Unmatched actions leave the bundle null and nothing is queued.
        if (bundle != null) {
            Intent serviceIntent = RecordingReminderNotificationHandlerService.createIntent(context, bundle);
            if (serviceIntent != null) {
                RecordingReminderNotificationHandlerService.enqueueWork(context, serviceIntent);
            }
        }
    }

}

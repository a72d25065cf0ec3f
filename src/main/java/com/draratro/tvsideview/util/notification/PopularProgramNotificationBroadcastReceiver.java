/*
 * Receives alarm, boot and EPG change broadcasts for popular program notifications. The two alarm
 * actions are passed on to PopularNotificationHandlerService as OBTAIN_POPULAR or
 * SHOW_NOTIFICATION work, carrying the broadcast's extras. Boot and a qualifying EPG change
 * instead refresh the country code of the top picks contents and reschedule on a background
 * thread. Broadcasts that arrive before the application reports itself initialized are dropped.
 */
package com.draratro.tvsideview.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent;
import com.draratro.tvsideview.TvSideView;

public class PopularProgramNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = PopularProgramNotificationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        intent.getAction();

        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Nothing is done until the application reports it is initialized, so an early broadcast
        // is lost rather than queued.
        if (!((TvSideView)context.getApplicationContext()).isInitialized()) {
            return;
        }

        switch (action) {

            case "com.draratro.tvsideview.common.alarmmanager.POPULAR_PROGRAM": {
                // createIntent returns null when copying the extras fails, and the broadcast is
                // then dropped.
                Intent serviceIntent = PopularNotificationHandlerService.createIntent(context, PopularNotificationHandlerService.ProcessingType.OBTAIN_POPULAR, intent.getExtras());
                if (serviceIntent != null) {
                    PopularNotificationHandlerService.enqueueWork(context, serviceIntent);
                }
                return;
            }

            case "com.draratro.tvsideview.common.alarmmanager.POPULAR_PROGRAM_SHOW": {
                Intent serviceIntent = PopularNotificationHandlerService.createIntent(context, PopularNotificationHandlerService.ProcessingType.SHOW_NOTIFICATION, intent.getExtras());
                if (serviceIntent != null) {
                    PopularNotificationHandlerService.enqueueWork(context, serviceIntent);
                }
                return;
            }

            // Fetch the data and schedule all pops.
            case Intent.ACTION_BOOT_COMPLETED:
                // Boot breaks out of the switch into the shared refresh and reschedule path below.
                break;

            case "com.draratro.local.broadcast.action.EPG_CHANGE": {
                final BaseBundle bundle = intent.getExtras();
                // Only an EPG change whose key equals 1 reaches the refresh; missing extras or any
                // other value end here.
                if (bundle == null || bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY") != 1) {
                    return;
                }
                break;
            }

            default:
                return;
        }

        // Refresh the country code of all contents and reschedule off the main thread
        final BroadcastReceiver.PendingResult result = goAsync();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Indices 0 through 14 are refreshed; getInstance may return null for an index,
                // which is skipped.
                for (int i = 0 ; i < 15 ; i++) {
                    Content topPicksContent = TopPicksTabContent.getInstance(i);
                    if (topPicksContent != null) {
                        topPicksContent.refreshCountryCode();
                    }
                }

                // Runs after every refresh so rescheduling sees the updated country codes.
                PopularProgramNotifier.rescheduleIfEnabled(context);
                result.finish();
            }
        }).start();
    }
}

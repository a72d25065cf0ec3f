package appupdate;

import android.content.Context;

import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;

/**
 * Work done on the main thread after the app has posted an information notification: after an
 * update (UpdateNotificationBroadcastReceiver) and after a push message (PushService), each with
 * reason 1. The popular-program notifications are scheduled again, as at boot.
 */
public class AppUpdateHandler {

    public static final String TAG = AppUpdateHandler.class.getSimpleName();

    private AppUpdateHandler() {
    }

    public static void onAppUpdated(Context context, int reason) {
        DebugLog.logDebug(TAG, "onAppUpdated reason=" + reason);
        PopularProgramNotifier.rescheduleIfEnabled(context);
    }
}

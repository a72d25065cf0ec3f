package appupdate;

import android.content.Context;

import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;

/**
 * Work done once after the app has been updated (UpdateNotificationBroadcastReceiver runs it on the
 * main thread): the popular-program notifications are scheduled again, as at boot.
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

package app.shared.core.feature.nearby;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.functions.nearby.NearbyMostViewedService;
import com.draratro.tvsideview.functions.nearby.NearbyRemoteService;

import app.tv.core.features.nearby.ProgramCache;

/**
 * Where the remote notification keeps its state between the intents of its service (and across
 * processes): what it shows, and when the user last dismissed it. The most-viewed notification
 * keeps its state in {@link ProgramCache}.
 */
public class NotificationStateStore {

    private static final String PREFS_NAME = "nearby_remote_notification";

    private static final String KEY_STATE = "state";

    private static final String KEY_CANCELED_TIME = "canceled_time";

    private NotificationStateStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * GONE while nothing was stored.
     */
    public static NearbyRemoteService.NotificationState getRemoteState(Context context) {
        return NearbyRemoteService.NotificationState.getState(prefs(context).getString(KEY_STATE, NearbyRemoteService.NotificationState.GONE.name()));
    }

    public static void setRemoteState(Context context, NearbyRemoteService.NotificationState state) {
        prefs(context).edit().putString(KEY_STATE, state.name()).commit();
    }

    public static NearbyMostViewedService.NotificationState getMostViewedState(Context context) {
        return ProgramCache.getState(context);
    }

    /**
     * When the user last dismissed the remote notification (0 if never); a start request is
     * ignored for six hours after it.
     */
    public static long getLastRequestTime(Context context) {
        return prefs(context).getLong(KEY_CANCELED_TIME, 0);
    }

    public static void setCanceledTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CANCELED_TIME, time).commit();
    }
}

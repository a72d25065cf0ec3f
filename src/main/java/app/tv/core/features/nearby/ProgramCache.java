package app.tv.core.features.nearby;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.functions.nearby.NearbyMostViewedService;

/**
 * Where the most-viewed notification keeps what it showed between the intents of its service:
 * the program, the notification's state, and when the user last dismissed it.
 */
public class ProgramCache {

    private static final String PREFS_NAME = "nearby_most_viewed_notification";

    private static final String KEY_PROGRAM = "program";

    private static final String KEY_STATE = "state";

    private static final String KEY_CANCEL_TIME = "cancel_time";

    private ProgramCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static MostViewedProgram getCachedProgram(Context context) {
        return MostViewedProgram.fromJson(prefs(context).getString(KEY_PROGRAM, null));
    }

    /**
     * A null program empties the cache.
     */
    public static void saveProgram(Context context, MostViewedProgram program) {
        prefs(context).edit().putString(KEY_PROGRAM, program != null ? program.toJson() : null).commit();
    }

    /**
     * GONE while nothing was stored.
     */
    public static NearbyMostViewedService.NotificationState getState(Context context) {
        return NearbyMostViewedService.NotificationState.getState(prefs(context).getString(KEY_STATE, NearbyMostViewedService.NotificationState.GONE.name()));
    }

    public static void setState(Context context, NearbyMostViewedService.NotificationState state) {
        prefs(context).edit().putString(KEY_STATE, state.name()).commit();
    }

    /**
     * When the user last dismissed the notification (0 if never).
     */
    public static long getCancelTime(Context context) {
        return prefs(context).getLong(KEY_CANCEL_TIME, 0);
    }

    public static void saveCancelTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CANCEL_TIME, time).commit();
    }
}

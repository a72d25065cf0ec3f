package app.sideview.common.core.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's account values kept across runs: the CSX id of the registered sign-in.
 */
public class AppServices {
    private static final String PREFS = "app_services";
    private static final String KEY_CSX_ID = "csx_id";

    private final SharedPreferences prefs;

    public AppServices(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null when no sign-in is registered. */
    public String getCsxId() {
        return prefs.getString(KEY_CSX_ID, null);
    }

    /** Null forgets it. */
    public void setCsxId(String csxId) {
        prefs.edit().putString(KEY_CSX_ID, csxId).apply();
    }
}

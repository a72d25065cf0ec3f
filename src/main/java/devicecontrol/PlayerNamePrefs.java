/*
 * Stores the player name as a single string in a private shared-preferences file; each method
 * returns null or does nothing when the context is null.
 */
package devicecontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.R;

public class PlayerNamePrefs {

    public static final String PREFS_NAME = "mobile_shared_pref";
    public static final String PLAYER_NAME_KEY = "mobile_player_name_key";

    public static String getPlayerName(Context context) {
        if (context == null) {
            return null;
        }
        // When no name is stored, or after clearPlayerName, this returns the localized default
        // string instead of null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PLAYER_NAME_KEY, context.getString(R.string.i_am_name));
    }

    public static void setPlayerName(Context context, String name) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PLAYER_NAME_KEY, name);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    public static void clearPlayerName(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(PLAYER_NAME_KEY);
        editor.commit();
    }
}

/*
 * Saves the playback speed as an int in a private preferences file, which it reads and writes
 * through the held activity.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

public class PlaySpeedPreference {

    public static final String tag = "h";
    public static final String prefsName = "com.draratro.tvsideview.dtcpplayer.PlaySpeed";
    public static final String speedKey = "playspeed_key";

    public FragmentActivity activity;

    public PlaySpeedPreference(FragmentActivity activity) {
        this.activity = activity;
    }

    public int getPlaySpeed() {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Speed 3 is returned until the user saves a value.
        int defaultSpeed = 3;
        return prefs.getInt(speedKey, defaultSpeed);
    }

    public void setPlaySpeed(int speed) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(speedKey, speed);
        // apply saves in the background without blocking the caller.
        editor.apply();
    }
}

/*
 * Saves the chosen audio channel number in a private preferences file that it reaches through the
 * held activity, so the choice lasts across sessions.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

public class AudioChannelPreference {
    public static final String tag = "a";
    public static final String prefsName = "com.draratro.tvsideview.dtcpplayer.AudioChannelPreference";
    public static final int mode = Context.MODE_PRIVATE;
    public static final String channelKey = "audio_channel_id";

    public FragmentActivity activity;

    public AudioChannelPreference(FragmentActivity activity) {
        this.activity = activity;
    }

    public int getChannel() {
        // Returns 0 until a channel has been saved.
        return activity.getSharedPreferences(prefsName, mode).getInt(channelKey, 0);
    }

    public void setChannel(int channelNumber) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, mode);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(channelKey, channelNumber);
        // apply updates memory at once and writes to disk in the background without blocking.
        editor.apply();
    }
}

package app.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The subtitle mode the player last used (off, on, extra), kept across plays like the audio
 * channel of AudioChannelPreference.
 */
public class SubtitleModePrefs {
    public static final String prefsName = "com.draratro.tvsideview.dtcpplayer.SubtitleModePrefs";
    public static final String modeKey = "subtitle_mode";

    public final Context context;

    public SubtitleModePrefs(Context context) {
        this.context = context;
    }

    /** 0 (off) until a mode has been saved. */
    public int getSubtitleMode() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(modeKey, 0);
    }

    public void setSubtitleMode(int subtitleMode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(modeKey, subtitleMode);
        editor.apply();
    }
}

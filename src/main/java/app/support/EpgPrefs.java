/*
 * Static accessors for one private SharedPreferences file that holds EPG update bookkeeping:
 * update times, channel and auip hash ids, broadcasting type and source settings. Each method
 * opens the file by PREFS_NAME on every call. Most writes use commit, which writes synchronously;
 * clearAuipHashId uses apply, which writes in the background.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public class EpgPrefs {
    public static final String PREFS_NAME = "epg_shared_pref";
    /**
     * These key strings name values already saved on devices, so changing one loses access to what
     * was stored under it.
     */
    public static final String LAST_UPDATE_SUCCESS_KEY = "LAST_UPDATE_SUCCESS_TIMESTAMP_IN_MILIS";
    public static final String LAST_UPDATE_KEY = "lastupdateutctimeinmilis";
    public static final String CHANNELS_HASH_KEY = "epgchannelshashid";
    public static final String AUIP_HASH_KEY = "auipchannelshashid";
    public static final String BROADCASTING_TYPE_KEY = "EPG_BROADCASTING_TYPE_KEY";
    public static final String SOURCE_IS_JP_KEY = "epg_source_is_jp";
    public static final String SOURCE_KEY = "epg_source";

    public static void clearChannelsHashId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(CHANNELS_HASH_KEY);
        editor.commit();
    }

    /**
     * Removes both update timestamps together, so getLastUpdateTime returns 0 afterwards.
     */
    public static void clearLastUpdateTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(LAST_UPDATE_KEY);
        editor.remove(LAST_UPDATE_SUCCESS_KEY);
        editor.commit();
    }

    public static void clearAuipHashId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(AUIP_HASH_KEY);
        // apply returns before the change reaches disk, though reads in this process see the
        // removal at once.
        editor.apply();
    }

    /**
     * Null when never set.
     */
    public static String getBroadcastingType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(BROADCASTING_TYPE_KEY, null);
    }

    public static String getChannelsHashId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(CHANNELS_HASH_KEY, null);
    }

    /**
     * Unlike the other string getters, an unset source returns the empty-string default instead of
     * null.
     */
    public static String getSource(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(SOURCE_KEY, "");
    }

    /**
     * 0 when never set or after clearLastUpdateTime.
     */
    public static long getLastUpdateTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getLong(LAST_UPDATE_KEY, 0L);
    }

    /**
     * A null context answers true, while a file without the key answers false.
     */
    public static boolean isSourceJp(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean(SOURCE_IS_JP_KEY, false);
    }

    public static void setBroadcastingType(Context context, String type) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(BROADCASTING_TYPE_KEY, type);
        editor.commit();
    }

    public static void setChannelsHashId(Context context, String hashId) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CHANNELS_HASH_KEY, hashId);
        editor.commit();
    }

    public static void setSource(Context context, String source) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SOURCE_KEY, source);
        editor.commit();
    }

    /**
     * Only the plain update time is written; LAST_UPDATE_SUCCESS_KEY is left as it was.
     */
    public static void setLastUpdateTime(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LAST_UPDATE_KEY, time);
        editor.commit();
    }

    public static void setSourceJp(Context context, boolean isJp) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SOURCE_IS_JP_KEY, isJp);
        editor.commit();
    }
}

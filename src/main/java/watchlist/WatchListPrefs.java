/*
 * Reads and writes the watch-list notification settings in a private SharedPreferences file, one
 * key per setting. Each getter returns the stored value or a fixed default, and each setter writes
 * one key and commits at once through the protected helpers at the end, which subclasses may
 * override to change storage. The LED, sound and vibration getters first ask whether the feature
 * is available; for vibration that asks the system Vibrator, so a device without one reports false
 * whatever is stored. The constructor must get a non-null Context and keeps both the preferences
 * and the Vibrator for the object's life.
 */
package watchlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

public class WatchListPrefs {

    public static final String SETTINGS_PREFS_TAG = "WatchListSettingsPrefs";

    /**
     * File name passed to getSharedPreferences; every key below lives in this one file.
     */
    private static final String PREFS_FILE_NAME = "watchlist_prefs";

    private static final String KEY_ALL_NOTIFICATION_ENABLED = "all_notification_enabled";

    private static final String KEY_POP_PROG_NOTIF_ENABLED = "pop_prog_notif_enabled";

    private static final String KEY_RECORDING_REMINDER_NOTIF_ENABLED = "recording_reminder_notif_enabled";

    private static final String KEY_POP_PROG_NOTIF_TIME = "pop_prog_notif_time";

    private static final String KEY_RECORDING_REMINDER_NOTIF_TIME = "recording_reminder_notif_time";

    /**
     * Evaluates to 1130, a leading part times 100 plus 30; returned when no popular-program time
     * has been stored.
     */
    public static final int DEFAULT_POP_PROG_NOTIF_TIME = 11 * 100 + 30;

    /**
     * Evaluates to 530 by the same times-100 packing; returned when no recording-reminder time has
     * been stored.
     */
    public static final int DEFAULT_RECORDING_REMINDER_NOTIF_TIME = 5 * 100 + 30;

    private static final String KEY_PUSH_INFO_ENABLED = "push_info_enabled";

    private static final String KEY_SOUND_ENABLED = "sound_enabled";

    private static final String KEY_VIBRATION_ENABLED = "vibration_enabled";

    private static final String KEY_LED_ENABLED = "led_enabled";

    /**
     * Unlike the other flags this one defaults to false, so it reads false until true is stored
     * through setPopularNotificationLogSent.
     */
    private static final String KEY_POPULAR_NOTIFICATION_LOG_SENT = "popular_notification_log_sent";

    private final SharedPreferences preferences;

    private final Context context;

    private final Vibrator vibrator;

    /**
     * Throws NullPointerException at once for a null context rather than failing later inside a
     * getter.
     */
    public WatchListPrefs(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("ctx is null");
        }

        context = ctx;
        // Both lookups go through the application context rather than ctx itself, so the kept
        // service and preferences are not tied to the passed component.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAllNotificationEnabled() {
        return getBooleanPref(KEY_ALL_NOTIFICATION_ENABLED, true);
    }

    public void setAllNotificationEnabled(boolean enabled) {
        putBooleanPref(KEY_ALL_NOTIFICATION_ENABLED, enabled);
    }

    /**
     * Always true here, so isLedEnabled reduces to the stored value, default true.
     */
    public boolean isLedSupported() {
        return true;
    }

    public boolean isLedEnabled() {
        if (!isLedSupported()) {
            return false;
        }
        return getBooleanPref(KEY_LED_ENABLED, true);
    }

    public void setLedEnabled(boolean enabled) {
        putBooleanPref(KEY_LED_ENABLED, enabled);
    }

    public boolean isPopularProgramNotificationEnabled() {
        return getBooleanPref(KEY_POP_PROG_NOTIF_ENABLED, true);
    }

    public void setPopularProgramNotificationEnabled(boolean enabled) {
        putBooleanPref(KEY_POP_PROG_NOTIF_ENABLED, enabled);
    }

    /**
     * Returns 1130 when nothing was stored; any int given to the setter is stored without a range
     * check.
     */
    public int getPopularProgramNotificationTime() {
        return getIntPref(KEY_POP_PROG_NOTIF_TIME, DEFAULT_POP_PROG_NOTIF_TIME);
    }

    public void setPopularProgramNotificationTime(int time) {
        putIntPref(KEY_POP_PROG_NOTIF_TIME, time);
    }

    public boolean isRecordingReminderNotificationEnabled() {
        return getBooleanPref(KEY_RECORDING_REMINDER_NOTIF_ENABLED, true);
    }

    public void setRecordingReminderNotificationEnabled(boolean enabled) {
        putBooleanPref(KEY_RECORDING_REMINDER_NOTIF_ENABLED, enabled);
    }

    public int getRecordingReminderNotificationTime() {
        return getIntPref(KEY_RECORDING_REMINDER_NOTIF_TIME, DEFAULT_RECORDING_REMINDER_NOTIF_TIME);
    }

    public void setRecordingReminderNotificationTime(int time) {
        putIntPref(KEY_RECORDING_REMINDER_NOTIF_TIME, time);
    }

    public boolean isPushInfoEnabled() {
        return getBooleanPref(KEY_PUSH_INFO_ENABLED, true);
    }

    public void setPushInfoEnabled(boolean enabled) {

        putBooleanPref(KEY_PUSH_INFO_ENABLED, enabled);
    }

    /**
     * Always true here, so isSoundEnabled reduces to the stored value, default true.
     */
    public boolean isSoundSupported() {
        return true;
    }

    public boolean isSoundEnabled() {
        if (!isSoundSupported()) {
            return false;
        }
        return getBooleanPref(KEY_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBooleanPref(KEY_SOUND_ENABLED, enabled);
    }

    /**
     * Asks the system Vibrator on each call, so the answer reflects the device, not the
     * preferences.
     */
    public boolean hasVibrator() {
        return vibrator.hasVibrator();
    }

    /**
     * A device without a vibrator reads false even if true was stored; setVibrationEnabled still
     * stores the value.
     */
    public boolean isVibrationEnabled() {
        if (!hasVibrator()) {
            return false;
        }

        return getBooleanPref(KEY_VIBRATION_ENABLED, true);
    }

    public void setVibrationEnabled(boolean enabled) {
        putBooleanPref(KEY_VIBRATION_ENABLED, enabled);
    }

    public boolean isPopularNotificationLogSent() {
        return getBooleanPref(KEY_POPULAR_NOTIFICATION_LOG_SENT, false);
    }

    public void setPopularNotificationLogSent(boolean sent) {
        putBooleanPref(KEY_POPULAR_NOTIFICATION_LOG_SENT, sent);
    }

    /**
     * The default is returned only when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    protected boolean getBooleanPref(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    protected int getIntPref(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is ignored; each
     * call opens its own Editor, so two settings mean two separate writes.
     */
    protected void putBooleanPref(String key, boolean val) {
        preferences.edit().putBoolean(key, val).commit();
    }

    protected void putIntPref(String key, int val) {
        preferences.edit().putInt(key, val).commit();
    }
}

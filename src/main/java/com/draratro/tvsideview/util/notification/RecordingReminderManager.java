/*
 * Schedules and posts recording-reminder notifications for the seasons stored in the processor
 * database. One process-wide manager, built from the application context, combines an alarm
 * scheduler, watch-list preferences and a notifier. scheduleNotifications first cancels one alarm
 * per stored season id. It then computes the next daily reminder instant from the minute-of-day
 * setting, builds one broadcast intent per qualifying program and arms an alarm for each.
 * updateReminderNotification posts a single season's notification and writes back which reminder
 * flags were consumed. The inner classes back a settings dialog that edits an in-memory copy of
 * the preferences and commits it only when the dialog button is clicked.
 */
package com.draratro.tvsideview.util.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.alarm.AlarmScheduler;
import app.epg.toppicks.TopPicksUpdater;
import watchlist.WatchListPrefs;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.util.BitmapUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordingReminderManager {
    public static final String TAG = "e";

    /**
     * getShowAction appends "_" and the season id to this prefix. Every reminder PendingIntent
     * shares REQUEST_CODE, and extras are ignored when PendingIntents are matched, so this
     * per-season action is what keeps each season's alarm separate.
     */
    public static final String ACTION_RECORDING_REMINDER_SHOW = "com.draratro.tvsideview.common" +
            ".alarmmanager.RECORDING_REMINDER_SHOW";
    public static final int REQUEST_CODE = 100;

    public static final String KEY_ACTION = "action";

    /**
     * Possible values of the KEY_ACTION extra; buildNotificationIntents sets
     * ACTION_SHOW_NOTIFICATION.
     */
    public static final String ACTION_RESCHEDULE_JOB = "action_reschedule_job";
    public static final String ACTION_SET_ALARMS = "action_set_alarms";
    public static final String ACTION_SHOW_NOTIFICATION = "action_show_notification";

    /**
     * Extras carried by each scheduled intent: the alarm time in epoch milliseconds, the
     * NotificationType name and the program id.
     */
    public static final String KEY_NOTIFICATION_TIME = "recording_reminder_notification_time";
    public static final String KEY_NOTIFICATION_TYPE = "recording_reminder_notification_type";
    public static final String KEY_REMINDER_ID = "recording_reminder_id";

    /**
     * loadThumbnail makes at most this many load attempts.
     */
    public static final int MAX_RETRIES = 3;
    public static final int ID_RANGE_MIN = 1000;

    public AlarmScheduler alarmScheduler;

    public WatchListPrefs settings;

    public ProgramNotifier notificationHelper;

    /**
     * Bounds handed to ProgramNotifier.findFreeNotificationId when a reminder still has no
     * notification id.
     */
    public static final int ID_RANGE_START = 1000;
    public static final int ID_RANGE_END = 1999;

    /**
     * Lazily created singleton; reads and writes happen under LOCK in getInstance.
     */
    public static RecordingReminderManager instance = null;
    public static final Object LOCK = new Object();
    /**
     * When obtained through getInstance this is the application context, so the singleton never
     * holds an Activity.
     */
    public final Context context;

    public static String getTag() {
        return TAG;
    }

    public static Context getContext(RecordingReminderManager manager) {
        return manager.context;
    }

    /**
     * For example, season id "S1" gives the action prefix followed by "_S1". cancelAlarms and
     * buildNotificationIntents both use it, so their PendingIntents match.
     */
    public static String getShowAction(String id) {
        return ACTION_RECORDING_REMINDER_SHOW + "_" + id;
    }

    /**
     * Reminders without an assigned id contribute -1 to the list, alongside the ids already in
     * use.
     */
    public static int getNextNotificationId(List<RecordingReminder> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (RecordingReminder item : items) {
            ids.add(item.getNotificationId());
        }
        return ProgramNotifier.findFreeNotificationId(ID_RANGE_START, ID_RANGE_END, ids);
    }

    @NonNull
    public static RecordingReminderManager getInstance(@NonNull Context context) {
        // The lock lets concurrent first calls create only one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new RecordingReminderManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * The annotation is not enforced at runtime, so a null context is rejected here before the
     * helpers below receive it.
     */
    public RecordingReminderManager(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        alarmScheduler = new AlarmScheduler(context);
        settings = new WatchListPrefs(context);
        notificationHelper = new ProgramNotifier(context);
    }

    /**
     * Rebuilds, for each stored season id, an intent with the same component and action as
     * buildNotificationIntents. The resulting PendingIntent therefore matches the armed alarm and
     * cancels it.
     */
    public void cancelAlarms() {
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        List<String> ids = dbHelper.getAllSeasonIds(context);
        for (String id : ids) {
            Intent intent = new Intent(context, RecordingReminderNotificationBroadcastReceiver.class);
            intent.setAction(getShowAction(id));
            alarmScheduler.cancelAlarm(createPendingIntent(intent));
        }
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
     * rescheduling a season updates its time and type instead of keeping stale values.
     */
    public PendingIntent createPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Does nothing unless isEnabled. It sets the content resolver before calling
     * hasRecordingReminders, which queries the database without setting one itself.
     */
    public void restoreReminders() {
        if (!isEnabled()) return;
        ProcessorDbHelper helper = ProcessorDbHelper.getInstance();
        helper.setContentResolver(context.getApplicationContext().getContentResolver());
        if (hasRecordingReminders()) {
            TopPicksUpdater.refreshAllTabs(context, true, true);
        }
    }

    /**
     * Splits a minute-of-day value and parses it back into a Date so DateTimeHelper can format it.
     * For example, 545 gives h=9 and m=5, and "9:5" parses as 09:05. The method returns null if
     * parsing fails.
     */
    public String formatTimeOfDay(int m) {
        Date d;
        int h = m / 60;
        m %= 60;
        try {
            DateFormat dateFormat = new SimpleDateFormat("H:m", Locale.US);
            d = dateFormat.parse(h + ":" + m);
        } catch (ParseException e) {
            return null;
        }
        DateTimeHelper format = new DateTimeHelper(context, d);
        return format.formatDate(true);
    }

    /**
     * Blocks the calling thread. Each failed attempt sleeps one second, including the last, so
     * three failures cost about three seconds before null is returned. A successful result is
     * assumed to be a BitmapDrawable.
     */
    public Bitmap loadThumbnail(String thumbnailUri) {
        int retries = 0;
        Drawable d = null;
        while (d == null && retries < MAX_RETRIES) {
            d = BitmapUtils.loadDrawable(thumbnailUri);
            if (d == null) {
                SystemClock.sleep(1000);
            }
            retries++;
        }
        return d != null ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public List<Intent> buildNotificationIntents(long time) {
        List<Intent> intents = new ArrayList<Intent>();
        // If the app-level preference disallows reminder notifications, the method returns an
        // empty list and nothing gets scheduled.
        if (!((TvSideViewApplication) context.getApplicationContext()).getPreferences().isReminderNotificationAllowed()) {
            return intents;
        }

        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        dbHelper.setContentResolver(context.getApplicationContext().getContentResolver());
        List<RecordingReminder> reminders = dbHelper.getAllRecordingReminders(context);
        List<String> seasonIds = dbHelper.getAllSeasonIds(context);

        // A single lookup fetches the trend items for every stored season. Items whose payload is
        // not a Program, or whose id has no stored reminder, are skipped.
        Trends trends = dbHelper.getTrendsItemsBySeasonIds(seasonIds.toArray(new String[0]));
        if (trends != null) {
            for (Trend t : trends.data()) {
                if (!(t.data() instanceof Program)) {
                    continue;
                }

                Program program = (Program) t.data();
                RecordingReminder r = RecordingReminder.get(reminders, program.id());

                if (r == null) {
                    continue;
                }

                // A program is scheduled only when at least one of its two flags is ALARM and it
                // has a first airing. The airing start time is needed just below.
                if ((r.getNotificationFlagFirst() != RecordingReminder.NotificationFlag.ALARM
                        && r.getNotificationFlagPreviousDay() != RecordingReminder.NotificationFlag.ALARM)
                        || program.firstAiring() == null) {
                    continue;
                }

                // Programs that already have a reservation get no reminder.
                if (TopPicksUpdater.hasReservation(context, program)) {
                    continue;
                }

                // The reminder decides the type from the airing start and the planned alarm time;
                // NONE means nothing is due.
                RecordingReminder.NotificationType notificationType = r.getNotificationType(program.firstAiring().startTime(), time);
                if (notificationType == RecordingReminder.NotificationType.NONE) {
                    continue;
                }
                // A notification id is assigned on first use and persisted, so later scheduling
                // and posting reuse the same id.
                if (r.getNotificationId() == -1) {
                    r.setNotificationId(getNextNotificationId(reminders));
                    dbHelper.updateRecordingReminder(context, r);
                }
                long alarmTime = time;
                // A NOW reminder fires one minute from the current time instead of waiting for the
                // daily reminder time.
                if (notificationType == RecordingReminder.NotificationType.NOW) {
                    alarmTime = Calendar.getInstance().getTimeInMillis() + 60000;
                }
                Intent intent = new Intent(context, RecordingReminderNotificationBroadcastReceiver.class);
                intent.setAction(getShowAction(program.id()));
                intent.putExtra(KEY_ACTION, ACTION_SHOW_NOTIFICATION);

                intent.putExtra(KEY_REMINDER_ID, program.id());
                intent.putExtra(KEY_NOTIFICATION_TIME, alarmTime);
                intent.putExtra(KEY_NOTIFICATION_TYPE, notificationType.name());
                intents.add(intent);
                String.format("schedule notification %s %s %s", program.id(), program.title(),
                        notificationType);
            }
        }
        return intents;
    }

    /**
     * Converts the stored minute of day into the next future instant. For example, 1230 gives
     * 20:30. If it is now 21:00, today's 20:30 is not after now, so a day is added. An exact match
     * also counts as past.
     */
    public long getNextNotificationTime() {
        int x = settings.getRecordingReminderNotificationTime();
        int h = x / 60;
        int m = x % 60;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        boolean past = !Calendar.getInstance().before(c);
        if (past) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * All three conditions must hold: the global notification switch, the reminder switch and
     * reminder availability.
     */
    public boolean isEnabled() {
        return settings.isAllNotificationEnabled() && settings.isRecordingReminderNotificationEnabled()
                && TopPicksUpdater.isRecordingReminderAvailable();
    }

    public boolean hasRecordingReminders() {
        ProcessorDbHelper helper = ProcessorDbHelper.getInstance();
        List<String> seasonIds = helper.getAllSeasonIds(context);
        return (seasonIds.size() > 0);
    }

    /**
     * With checkPreference false, the app-level job preference is bypassed. Alarms are cleared
     * before the job is cancelled and scheduled again.
     */
    public void rescheduleJobs(boolean checkPreference) {
        if (checkPreference && !((TvSideViewApplication) context.getApplicationContext()).getPreferences().isReminderJobEnabled()) {
            return;
        }
        cancelAlarms();
        RecordingReminderNotificationJobService.cancelJob(context);
        RecordingReminderNotificationJobService.scheduleJob(context);
    }

    public void scheduleNotifications() {
        if (!isEnabled()) {
            return;
        }
        // Cancelling first means seasons that no longer qualify lose their previous alarm.
        cancelAlarms();
        long time = getNextNotificationTime();
        List<Intent> intents = buildNotificationIntents(time);
        for (Intent intent : intents) {
            // The default of 0 is never used, because buildNotificationIntents always puts this
            // extra.
            long alarmTime = intent.getLongExtra(KEY_NOTIFICATION_TIME, 0);
            PendingIntent pendingIntent = createPendingIntent(intent);
            alarmScheduler.setAlarm(alarmTime, pendingIntent, true);
        }
    }

    public void updateReminderNotification(String seasonId, RecordingReminder.NotificationType notificationType, long notificationTime) {
        if (!isEnabled()) {
            return;
        }
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        dbHelper.setContentResolver(context.getApplicationContext().getContentResolver());
        // The reminder and the trends are both looked up by the single season id.
        RecordingReminder reminder = dbHelper.getRecordingReminderBySeasonId(context, seasonId);
        Trends trends = dbHelper.getTrendsItemsBySeasonIds(seasonId);
        // The method stops when there is no reminder, when both flags are NONE, or when no trend
        // item exists.
        if (reminder == null
                || (reminder.getNotificationFlagFirst() == RecordingReminder.NotificationFlag.NONE
                && reminder.getNotificationFlagPreviousDay() == RecordingReminder.NotificationFlag.NONE)
                || trends == null || trends.data().size() == 0) {
            return;
        }
        // Only the first trend item is used, and its payload is assumed to be a Program.
        final Program program = (Program) trends.data().get(0).data();
        final Airing firstAiring = program.firstAiring();
        // A PREVIOUS_DAY notification is posted only when the first airing is exactly one day from
        // the notification time. A reservation or a missing airing suppresses any notification.
        if (firstAiring == null
                || TopPicksUpdater.hasReservation(context, program)
                || (notificationType == RecordingReminder.NotificationType.PREVIOUS_DAY
                && DateUtils.daysBetween(firstAiring.startTime(), notificationTime, true) != 1)) {
            return;
        }
        PopularContent pc = new PopularContent();
        pc.programTitle = program.title();
        pc.thumbnailUri = program.getThumbnailUrl();
        pc.id = seasonId;

        // An empty thumbnail URI skips the blocking load, and the notification is posted without
        // an icon.
        Bitmap icon = TextUtils.isEmpty(pc.thumbnailUri) ? null : loadThumbnail(pc.thumbnailUri);

        boolean success = notificationHelper.notifyReminder(pc, icon,
                notificationTime, notificationType, reminder.getNotificationId());
        // Reminder state changes and is saved only when posting succeeded, so a failed post can be
        // tried again later.
        if (success) {
            switch (notificationType) {
                case NOW:
                    // A NOW notification uses up the first-notification flag.
                    reminder.setShowFirstNotification(false);
                    break;
                case DEFAULT:
                case PREVIOUS_DAY:
                    // DEFAULT and PREVIOUS_DAY share this case. DEFAULT may keep its flag, while
                    // PREVIOUS_DAY always marks its own notification as shown.
                    if (notificationType == RecordingReminder.NotificationType.DEFAULT) {
                        // Keep the first notification while the airing is at least a day after the next one
                        reminder.setShowFirstNotification(DateUtils.daysBetween(
                                firstAiring.startTime(), notificationTime + 86400000L,
                                true) >= 1);
                    } else {
                        reminder.setShowPreviousDayNotification();
                    }
                    break;
                default:
                    break;
            }
            // Persists the flag change so the next call to buildNotificationIntents sees it.
            dbHelper.updateRecordingReminder(context, reminder);
        }
    }

    /**
     * Dialog-scoped copy of the two reminder settings. It starts from the given prefs, and its
     * overridden getters and setters touch only these fields, so edits stay in memory until
     * committed.
     */
    public class ReminderOptions extends WatchListPrefs {

        public boolean enabled;

        public int minuteOfDay;

        public ReminderOptions(Context context, WatchListPrefs prefs) {
            super(context);
            this.enabled = prefs.isRecordingReminderNotificationEnabled();
            this.minuteOfDay = prefs.getRecordingReminderNotificationTime();
        }

        @Override
        public boolean isRecordingReminderNotificationEnabled() {
            return enabled;
        }

        @Override
        public int getRecordingReminderNotificationTime() {
            return minuteOfDay;
        }

        @Override
        public void setRecordingReminderNotificationEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void setRecordingReminderNotificationTime(int minuteOfDay) {
            this.minuteOfDay = minuteOfDay;
        }

    }

    /**
     * Handles both the list rows and the dialog button. Rows edit options, and the button copies
     * options into settings.
     */
    public class ReminderDialogListener implements AdapterView.OnItemClickListener,
            DialogInterface.OnClickListener {

        public static final int ITEM_TOGGLE = 0;

        public static final int ITEM_TIME = 1;

        public final WatchListPrefs settings;

        public final DialogInterface.OnClickListener listener;

        public final RecordingReminderManager owner;

        public final ExecuteType executeType;

        public ReminderOptions options;

        public ReminderDialogListener(WatchListPrefs settings,
                                      ReminderOptions options,
                                      RecordingReminderManager owner,
                                      DialogInterface.OnClickListener listener, ExecuteType executeType) {
            this.settings = settings;
            this.options = options;
            this.owner = owner;
            this.listener = listener;
            this.executeType = executeType;
        }

        /**
         * Writes both edited values into the stored settings, then sends the local
         * RECORDING_REMINDER broadcast and finally forwards the click to the caller's listener, if
         * one was given.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Commit the edited options to the stored settings
            settings.setRecordingReminderNotificationEnabled(options
                    .isRecordingReminderNotificationEnabled());
            settings.setRecordingReminderNotificationTime(options
                    .getRecordingReminderNotificationTime());
            if (RecordingReminderManager.getContext(RecordingReminderManager.this) != null) {
                LocalBroadcastManager.getInstance(RecordingReminderManager.getContext(RecordingReminderManager.this)).sendBroadcast(
                        new Intent("com.draratro.tvsideview.common.alarmmanager.RECORDING_REMINDER"));
            }

            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            Context context = view.getContext();
            switch (position) {
                case ITEM_TOGGLE: {
                    // Flips the in-memory flag and refreshes the list so the row shows the new
                    // state.
                    options.setRecordingReminderNotificationEnabled(!options
                            .isRecordingReminderNotificationEnabled());
                    ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                }
                break;

                case ITEM_TIME: {
                    // Splits the stored minute of day to seed the picker. onTimeSet recombines the
                    // result, for example 7:45 gives 7*60+45 = 465.
                    int h, m, x = options.getRecordingReminderNotificationTime();
                    h = x / 60;
                    m = x % 60;
                    Dialog dialog = NotificationDialogs.createTimePickerDialog(context, h, m, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            RecordingReminderManager.getTag();
                            options.setRecordingReminderNotificationTime(hour * 60 + min);
                            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
                break;
            }
        }
    }


    public void showReminderSettings(Activity activity, DialogInterface.OnClickListener parentListener) {
        // The options object starts as a copy of the current preferences, so cancelling the dialog
        // leaves the stored settings unchanged.
        ReminderOptions settings = new ReminderOptions(context, this.settings);

        // One listener instance serves both the item clicks and the button click of the options
        // dialog.
        ReminderDialogListener listener = new ReminderDialogListener(this.settings, settings, this, parentListener, ExecuteType.modification);
        NotificationDialogs.createOptionsDialog(
                activity, settings, this, listener, listener
        ).show();
    }
}

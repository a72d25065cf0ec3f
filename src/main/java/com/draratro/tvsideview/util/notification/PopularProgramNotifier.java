/*
 * Schedules and shows a daily "popular program" notification at a user-chosen minute of the day.
 * updateSchedule turns the stored time into the next future clock time, cancels pending alarms and
 * the job, and queues a JobScheduler job whose extras carry that target time.
 * fetchAndScheduleNotification requests a most-reserved feed (only for Japanese server countries),
 * picks one program through selectPopularProgram, and sets an alarm for a broadcast carrying its
 * title and thumbnail. showNotification later loads the thumbnail and posts the notification. The
 * options dialog edits a PopularSettingsEditor copy, and only its OK button writes the values back
 * and reschedules.
 */
package com.draratro.tvsideview.util.notification;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TimePicker;

import app.alarm.AlarmScheduler;
import app.channel.impl.ChannelHashLoader;
import app.channel.EpgHelper;
import app.epg.EpgPreferences;
import watchlist.WatchListPrefs;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class PopularProgramNotifier {
    public static final String tag = "c";
    /**
     * Both broadcast actions share this request code; their PendingIntents stay distinct because
     * the actions differ, which lets cancelAlarms rebuild and cancel each one.
     */
    public static final int notificationRequestCode = 100;
    public static final int retryCount = 3;
    public static final int retryDelayMillis = 1000;
    /**
     * 86,400,000 ms; findProgramsAiringAt widens its search window by this step.
     */
    public static final long dayInMillis = 24 * 60 * 60 * 1000;
    public static final long zeroMillis = 0;
    /**
     * A fixed id, so each schedule call replaces any pending job and cancelAlarms can remove it by
     * id.
     */
    public static final int jobId = 0x7B;
    /**
     * 21,600,000 ms; bounds both randomOffsetMillis and the early-start window in scheduleJob.
     */
    public static final int sixHoursInMillis = 1000 * 60 * 60 * 6;

    public static final String popularProgramAction = "com.draratro.tvsideview.common.alarmmanager.POPULAR_PROGRAM";
    public static final String popularProgramShowAction = "com.draratro.tvsideview.common.alarmmanager.POPULAR_PROGRAM_SHOW";
    public static final String notificationTimeKey = "popular_program_notification_time";
    public static final String thumbnailUrlKey = "popular_program_thumbnail_url";
    public static final String programTitleKey = "popular_program_program_title";
    public static final String timeToSetKey = "TIME_TO_SET";

    /**
     * Programs whose popularity value is at or below this pass filterPopular.
     */
    public static final int popularityThreshold = 30;

    public final Context context;
    public final Random random;

    public Dialog timePickerDialog;
    public Dialog optionsDialog;

    public AlarmScheduler alarmScheduler;
    public WatchListPrefs popularSettings;

    public ProgramNotifier notificationHelper;

    public static String getTag() {
        return tag;
    }

    /**
     * Fails fast on a null context; all helpers are bound to the same context.
     */
    public PopularProgramNotifier(Context context) {
        Objects.requireNonNull(context);
        this.context = context;

        random = new Random();

        alarmScheduler = new AlarmScheduler(context);
        popularSettings = new WatchListPrefs(context);

        notificationHelper = new ProgramNotifier(context);
    }

    public boolean isNotificationAllowed() {
        // When this is false, updateSchedule cancels everything instead of scheduling.
        return EpgHelper.isEpgEnabled(context) && !CountryChecks.isUnitedStates();
    }

    public void showModificationDialog(DialogInterface.OnClickListener listener) {
        showOptionsDialog(listener, ExecuteType.modification);
    }

    /**
     * The dialog works on an editor copy, so toggling or picking a time changes nothing stored
     * until OK. The dialog is kept in optionsDialog so dismissDialogs can close it.
     */
    public final void showOptionsDialog(DialogInterface.OnClickListener listener, ExecuteType type) {
        PopularSettingsEditor editor = new PopularSettingsEditor(context, popularSettings);
        OptionsItemListener optionListener = new OptionsItemListener(popularSettings, editor, this, listener, type);
        Dialog dialog = ReminderDialogs.createReminderDialog(context, editor, this, optionListener, optionListener);

        dialog.show();

        optionsDialog = dialog;
    }

    /**
     * The intents are rebuilt with the same receiver, action and request code as when scheduled,
     * so getBroadcast yields PendingIntents that match the pending alarms.
     */
    public void cancelAlarms() {
        Intent intent = new Intent(context, PopularProgramNotificationBroadcastReceiver.class);
        intent.setAction(popularProgramAction);
        alarmScheduler.cancelAlarm(getBroadcastPendingIntent(intent));

        Intent intentShow = new Intent(context, PopularProgramNotificationBroadcastReceiver.class);
        intentShow.setAction(popularProgramShowAction);
        alarmScheduler.cancelAlarm(getBroadcastPendingIntent(intentShow));

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);

    }

    public final PendingIntent getBroadcastPendingIntent(Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // newer title and thumbnail overwrite older ones.
        return PendingIntent.getBroadcast(context, notificationRequestCode, intent,
                AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public final long randomOffsetMillis() {
        // Uniform in [0, 21,600,000) ms.
        return this.random.nextInt(sixHoursInMillis);
    }

    /**
     * Example: 1290 gives 21 and 30, "21:30" is parsed as a time on the epoch date, and
     * DateTimeHelper formats it. Returns null if parsing fails.
     */
    public String formatMinutes(int minuteOfDay) {
        int hourOfDay = minuteOfDay / 60;
        int minuteOfHour = minuteOfDay % 60;
        SimpleDateFormat format = new SimpleDateFormat("H:m", Locale.US);
        Date time;

        try {
            time = format.parse(hourOfDay + ":" + minuteOfHour);
        } catch (ParseException e) {
            return null;
        }

        DateTimeHelper dateHelper = new DateTimeHelper(context, time);

        return dateHelper.formatDate(true);
    }

    /**
     * Makes up to three load attempts and sleeps 1 s after each failure, including the last, so it
     * can block the calling thread for about 3 s plus load time. A loaded drawable is cast to
     * BitmapDrawable.
     */
    public final Bitmap fetchBitmap(String url) {
        Drawable drawable = null;

        for (int attempt = 0; attempt < retryCount; attempt++) {
            drawable = BitmapUtils.loadDrawable(url);

            if (drawable != null) {
                break;
            }

            SystemClock.sleep(retryDelayMillis);
        }

        if (drawable == null) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Returns null when the feature flag is off, when no feed arrives after the retries, or when
     * no program is selected.
     */
    public final PopularContent fetchPopularContent(String serverCountry) {
        boolean popularFeedEnabled = ((TvSideViewApplication) this.context.getApplicationContext()).getFeatureConfig().isPopularProgramFeedEnabled();
        if (!popularFeedEnabled) {
            return null;
        }
        // The Channel objects built for the favorite channels are not used further
        EpgChannelCache cache = new EpgChannelCache(this.context.getApplicationContext());
        List<EpgChannel> epgChannels = cache.getFavoriteEpgChannelList();
        for (EpgChannel epgChannel : epgChannels) {
            Channel channel = new Channel();
            channel.broadcastType(epgChannel.getBroadcastingType());
            channel.id(epgChannel.getChannelId());
        }

        // For a non-Japanese country no request is made, so feed stays null through all three
        // passes, the loop sleeps three times, and the method returns null.
        boolean isJapan = CountryChecks.isJapanCode(serverCountry);

        TvProgramApi api = new TvProgramApi();
        ProgramFeed feed = null;

        // Makes up to three attempts with a 1 s pause after each failure. A DradaTecException
        // counts as a failed attempt rather than ending the fetch.
        for (int attempt = 0; attempt < retryCount; attempt++) {
            try {
                if (isJapan) {
                    String channelHash = ChannelHashLoader.loadChannelHash(this.context);
                    List<String> channelHashes = Collections.singletonList(channelHash);

                    feed = api.getMostRecordReservedFeed(channelHashes, null, LimitType.THIRTY);
                }

            } catch (DradaTecException ex) {
                feed = null;
            }

            if (feed != null) {
                break;
            }

            SystemClock.sleep(retryDelayMillis);
        }

        if (feed == null) {
            return null;
        }

        // selectPopularProgram is called with jpOnlySelect set to true, so it keeps only programs
        // airing in the window from the stored notification time.
        if (feed.programs().size() > 0) {
            Program program = selectPopularProgram(
                    feed.programs(), isJapan, popularSettings.getPopularProgramNotificationTime(),
                    true, this.context);

            if (program != null) {
                PopularContent content = new PopularContent();
                content.programTitle = program.title();
                // The subtitle is appended after a space only when non-empty, e.g. "News" and
                // "Evening" give "News Evening".
                if (!TextUtils.isEmpty(program.subtitle())) {
                    content.programTitle += (" " + program.subtitle());
                }
                content.thumbnailUri = program.getImageUrl(null);

                return content;
            }
        }

        return null;
    }

    /**
     * Static entry point that needs no existing instance; when the feature flag is off it does
     * nothing, and in particular it cancels nothing.
     */
    public static void rescheduleIfEnabled(Context context) {
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();

        if (app.getFeatureConfig().isPopularNotificationEnabled()) {
            PopularProgramNotifier notifier = new PopularProgramNotifier(context);

            notifier.updateSchedule();
        }
    }

    public int getNotificationTime() {
        return popularSettings.getPopularProgramNotificationTime();
    }

    /**
     * Keeps programs at or below the threshold in their input order, e.g. popularities 12, 30 and
     * 45 keep 12 and 30.
     */
    public static List<Program> filterPopular(List<Program> source) {
        List<Program> filtered = new ArrayList<>();

        for (Program program : source) {
            if (program.popularity() <= popularityThreshold) {
                filtered.add(program);
            }
        }


        return filtered;
    }

    /**
     * Sorts a copy ascending by popularity, keeps values at or below 30, optionally narrows to the
     * airing window, then picks by score. Collections.max keeps the first of equal maxima, so the
     * sort order breaks score ties toward the lower popularity value.
     */
    public static Program selectPopularProgram(List<Program> source, boolean jpOnlySelect, int popularNotificationTime, boolean logNone, Context context) {
        List<Program> sortedPrograms =new ArrayList<>(source);

        //sort programs based on popularity
        Collections.sort(sortedPrograms, new Comparator<Program>() {
            @Override
            public int compare(Program lhs, Program rhs) {
                return Double.compare(lhs.popularity(), rhs.popularity());
            }
        });
        sortedPrograms = filterPopular(sortedPrograms);

        return pickMostPopular(jpOnlySelect ? findProgramsAiringAt(sortedPrograms, popularNotificationTime, logNone, context) : sortedPrograms);
    }

    /**
     * Returns null for an empty list. The score is the ranking score when a ranking is present,
     * otherwise the view count, and the highest score wins.
     */
    public static Program pickMostPopular(List<Program> programs) {
        if (programs.size() == 0) {
            return null;
        }

        return Collections.max(
                programs, new Comparator<Program>() {
                    @Override
                    public int compare(Program lhs, Program rhs) {
                        Long lhsScore = lhs.ranking() != null ? lhs.ranking().score() : lhs.viewCount();
                        Long rhsScore = rhs.ranking() != null ? rhs.ranking().score() : rhs.viewCount();

                        return lhsScore.compareTo(rhsScore);
                    }
                });
    }

    /**
     * Returns programs whose first airing starts inside a window that runs from the chosen time to
     * 4:00 on the following broadcast day. Returns an empty list for null or empty input, or when
     * nothing qualifies.
     */
    public static List<Program> findProgramsAiringAt(
            List<Program> programs, int minuteOfDay, boolean logNone, Context context) {
        List<Program> matchingPrograms = new ArrayList<>();

        if (programs == null || programs.size() == 0) {
            return matchingPrograms;
        }

        Calendar minStartTime = Calendar.getInstance();
        Calendar maxStartTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        int hour = minuteOfDay / 60;
        int minute = minuteOfDay % 60;
        minStartTime.set(Calendar.HOUR_OF_DAY, hour);
        minStartTime.set(Calendar.MINUTE, minute);
        minStartTime.set(Calendar.SECOND, 0);
        minStartTime.set(Calendar.MILLISECOND, 0);

        // the search window ends at 4:00 of the following broadcast day
        maxStartTime.set(Calendar.HOUR_OF_DAY, 4);
        maxStartTime.set(Calendar.MINUTE, 0);
        maxStartTime.set(Calendar.SECOND, 0);
        maxStartTime.set(Calendar.MILLISECOND, 0);

        // Example, time 2:00: if it is now 10:00, both bounds move to tomorrow (2:00 to 4:00). If
        // it is now 1:00, both stay today. For a time of 4:00 or later, only the end moves to 4:00
        // tomorrow.
        if (hour < 4) {
            if (4 <= now.get(Calendar.HOUR_OF_DAY)) {
                minStartTime.add(Calendar.DATE, 1);
                maxStartTime.add(Calendar.DATE, 1);
            }
        } else {
            maxStartTime.add(Calendar.DATE, 1);
        }

        // Example: time 21:30 and now 22:00 gives a window of today 21:30 to tomorrow 4:00, and
        // both bounds then move one day, to tomorrow 21:30 and 4:00 the day after.
        if (logNone && minStartTime.before(now)) {
            minStartTime.add(Calendar.DATE, 1);
            maxStartTime.add(Calendar.DATE, 1);
        }

        long minStartTimeValue = minStartTime.getTimeInMillis();
        long maxStartTimeValue = maxStartTime.getTimeInMillis();

        List<Program> eligibleProgram = new ArrayList<>();

        // Only the first airing is checked; a program qualifies if it starts at or after the
        // window start, however late.
        for (Program program : programs) {
            Airing airing = program.airings().get(0);

            if (minStartTimeValue <= airing.startTime()) {
                eligibleProgram.add(program);
            }
        }

        if (eligibleProgram.size() == 0) {
            return matchingPrograms;
        }

        // If nothing starts before the end, the end grows by a day and the check repeats, for at
        // most 8 passes, so the end can grow by 7 days. The list stays empty until a pass matches,
        // so no program is added twice.
        for (int day = 0; day < 8; day++) {
            for (Program program : eligibleProgram) {
                Airing airing = program.airings().get(0);

                if (airing.startTime() < maxStartTimeValue) {
                    matchingPrograms.add(program);
                }
            }

            if (matchingPrograms.size() > 0) {
                break;
            }

            maxStartTimeValue += dayInMillis;
        }

        return matchingPrograms;
    }

    public void updateSchedule() {
        if (isNotificationAllowed()) {
            int minuteOfDay = getNotificationTime();
            // Example: 1290 minutes gives 21:30.
            int hour = minuteOfDay / 60;
            int minute = minuteOfDay % 60;

            // schedule for notification time and fetch prior to that

            scheduleAt(hour, minute);
        } else {
            cancelAlarms();
        }
    }

    /**
     * Does nothing unless the popular toggle is on and the country is enabled. The alarm is set
     * even when content is null, in which case the intent carries only the time.
     */
    public void fetchAndScheduleNotification(long notificationTime) {
        if (!popularSettings.isPopularProgramNotificationEnabled()) {
            return;
        }

        String serverCountry = EpgPreferences.getCountry();

        if (!isPopularEnabledFor(serverCountry)) {
            return;
        }

        PopularContent content = this.fetchPopularContent(serverCountry);
        scheduleNotificationAlarm(content, notificationTime);


    }

    public void showNotification(PopularContent content, long notificationTime) {
        // Requires the global and popular toggles, non-null content and an enabled country. The
        // bitmap stays null when there is no URL or loading fails.
        if (!popularSettings.isAllNotificationEnabled() || !popularSettings.isPopularProgramNotificationEnabled()) {
            return;
        }

        if (content == null) {
            return;
        }

        String serverCountry = EpgPreferences.getCountry();

        if (!isPopularEnabledFor(serverCountry)) {
            return;
        }

        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(content.thumbnailUri)) {
            bitmap = fetchBitmap(content.thumbnailUri);
        }

        notificationHelper.notifyPopular(content, bitmap, notificationTime);
    }

    /**
     * Clears both references after dismissing, so a later call does nothing.
     */
    public void dismissDialogs() {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }

        timePickerDialog = null;
        optionsDialog = null;
    }

    public boolean isPopularAvailable() {
        return isCountryPopularEnabled();
    }

    /**
     * The result depends only on the saved country code.
     */
    public boolean isCountryPopularEnabled() {

        String savedCountryCode = MiscUtils.getSavedCountryCode();
        String epgCountryCode = EpgPreferences.getCountry();

        return CountryConfiguration.isPopularEnabled(savedCountryCode);
    }

    public final boolean isPopularEnabledFor(String serverCountry) {
        return CountryConfiguration.isPopularEnabled(serverCountry);
    }


    /**
     * Only hour and minute are set, so seconds and milliseconds come from now. A time equal to or
     * before now moves to tomorrow, e.g. target 21:30 at 22:00 gives tomorrow 21:30. Cancelling
     * first leaves a single pending job.
     */
    public final void scheduleAt(int hour, int minute) {
        Calendar baseTime = Calendar.getInstance();

        baseTime.set(Calendar.HOUR_OF_DAY, hour);
        baseTime.set(Calendar.MINUTE, minute);

        if (!Calendar.getInstance().before(baseTime)) {
            baseTime.add(Calendar.DATE, 1);
        }

        this.cancelAlarms();

        scheduleJob(context, baseTime);

    }

    public static void scheduleJob(Context context, Calendar calendar) {
        ComponentName jobServiceName = new ComponentName(context, PopularNotificationJobService.class);
        calendar.getTime().toString();
        JobInfo.Builder builder = new JobInfo.Builder(jobId, jobServiceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        long timeFromNow = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // sixHoursInMillis / 4 is 1.5 h, so this value lies in (4.5 h, 6 h].
        long random = sixHoursInMillis - new Random().nextInt(sixHoursInMillis / 4);
        // Example: target 10 h away and a value of 5 h allows the job to run between 5 h and 10 h
        // from now. A target closer than that value gets no minimum delay, and the deadline is
        // always the target itself.
        if (timeFromNow < random) {
            builder.setMinimumLatency(0);
        } else {
            builder.setMinimumLatency(timeFromNow - random);
        }
        builder.setOverrideDeadline(timeFromNow);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        PersistableBundle extras = new PersistableBundle();
        // The absolute target time, not the delay, goes into the extras.
        extras.putLong(
                timeToSetKey, calendar.getTimeInMillis());
        builder.setExtras(extras);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public final void scheduleNotificationAlarm(PopularContent content, long scheduledMillis) {
        Intent intent = new Intent(context, PopularProgramNotificationBroadcastReceiver.class);
        // The same action and request code that cancelAlarms targets.
        intent.setAction(popularProgramShowAction);
        if (content != null) {
            intent.putExtra(thumbnailUrlKey, content.thumbnailUri);
            intent.putExtra(programTitleKey, content.programTitle);
        }

        // The absolute time is also passed as an extra along with the alarm.
        intent.putExtra(notificationTimeKey, scheduledMillis);
        alarmScheduler.setAlarm(scheduledMillis, getBroadcastPendingIntent(intent), true);
    }

    public final void reportExecuteType(ExecuteType type) {
        // Marks the log as sent, then reports the stored enabled flag and time, which the OK
        // handler has just written.
        popularSettings.setPopularNotificationLogSent(true);
        ((TvSideView) context.getApplicationContext()).getActivityLog().reportPopularNotification(
                type, popularSettings.isPopularProgramNotificationEnabled(),
                popularSettings.getPopularProgramNotificationTime());
    }

    /**
     * An in-memory editor: the popular-notification getters and setters use its fields instead of
     * stored preferences. They start from the source's current values.
     */
    public class PopularSettingsEditor extends WatchListPrefs {
        public boolean enabled;
        public int timeMinutes;

        public PopularSettingsEditor(Context context, WatchListPrefs source) {
            super(context);

            this.enabled = source.isPopularProgramNotificationEnabled();
            this.timeMinutes = source.getPopularProgramNotificationTime();
        }

        @Override
        public boolean isPopularProgramNotificationEnabled() {
            return this.enabled;
        }

        @Override
        public int getPopularProgramNotificationTime() {
            return this.timeMinutes;
        }

        @Override
        public void setPopularProgramNotificationEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void setPopularProgramNotificationTime(int timeMinutes) {
            this.timeMinutes = timeMinutes;
        }
    }

    /**
     * Handles both the row clicks and the OK button of the options dialog for a single editor.
     */
    public class OptionsItemListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
        public static final int TOGGLE_ITEM = 0;
        public static final int TIME_ITEM = 1;

        public PopularSettingsEditor settingsEditor;
        public final WatchListPrefs popularSettings;

        public final PopularProgramNotifier owner;
        public final DialogInterface.OnClickListener listener;
        public final ExecuteType executeType;

        public OptionsItemListener(WatchListPrefs popularSettings, PopularSettingsEditor settingsEditor, PopularProgramNotifier owner,
                                   DialogInterface.OnClickListener listener, ExecuteType executeType) {
            this.popularSettings = popularSettings;
            this.settingsEditor = settingsEditor;
            this.owner = owner;
            this.listener = listener;
            this.executeType = executeType;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.popularSettings.setPopularProgramNotificationEnabled(settingsEditor.isPopularProgramNotificationEnabled());
            this.popularSettings.setPopularProgramNotificationTime(settingsEditor.getPopularProgramNotificationTime());

            owner.cancelAlarms();

            if (settingsEditor.isPopularProgramNotificationEnabled()) {
                owner.updateSchedule();
            }

            reportExecuteType(executeType);
            if (listener != null) {
                listener.onClick(dialog, which);
            }

        }

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long itemId) {
            Context context = view.getContext();

            switch (position) {
                case TOGGLE_ITEM:
                    // Flips only the editor's flag; notifyDataSetChanged makes the adapter redraw
                    // from the editor.
                    settingsEditor.setPopularProgramNotificationEnabled(!settingsEditor.isPopularProgramNotificationEnabled());
                    ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    break;

                case TIME_ITEM:
                    int timeMinutes = settingsEditor.getPopularProgramNotificationTime();
                    // Seeded from the editor, e.g. 1290 gives hour 21 and minute 30.
                    Dialog picker = ReminderDialogs.createTimePickerDialog(context, (timeMinutes / 60), (timeMinutes % 60),
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    getTag();
                                    view.getContext();
                                    // Stored back as a minute of the day, e.g. 21 * 60 + 30 =
                                    // 1290.
                                    settingsEditor.setPopularProgramNotificationTime((hourOfDay * 60) + minute);
                                    ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                                }
                            });

                    picker.show();

                    // Kept so that dismissDialogs can close the picker.
                    timePickerDialog = picker;
                    break;
            }
        }
    }
}

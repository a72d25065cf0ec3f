/*
 * Static helpers that keep program alarms as rows in the content provider at CONTENT_URI, check
 * whether new alarms can be added, and read them back as AlarmItem objects. A row is found by four
 * columns together: channel id, channel signal, start time and duration. A null signal is replaced
 * by "" before querying or writing so that lookups match. Adding an alarm goes through
 * validateAlarm (time, duplicate and count checks), then createAlarmValues (required fields and
 * first notification time), then an insert. Readers use COLUMNS with createAlarmItem,
 * getNextNotificationTime gives the earliest pending notification time, and initialize starts the
 * scheduler and watches the table for changes.
 */
package com.draratro.tvsideview.common.alarm;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.common.alarm.db.AlarmItem;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.program.EpgProgram;

import app.lib.core.common.util.DebugLog;
import app.lib.core.common.util.TimeParser;
import app.lib.core.common.alarm.provider.AlarmContract;
import app.lib.core.common.alarm.AlarmScheduler;
import app.lib.core.common.alarm.AlarmObserver;
import app.lib.core.common.device.feature.AlarmSupportChecker;

import java.util.ArrayList;
import java.util.List;

public class AlarmUtils implements AlarmContract {

    public static final String TAG = "AlarmUtils";
    /**
     * Lead time for the pre-alarm: 1000 * 60 * 15 = 900,000 ms, so a program starting at 20:00
     * gets its pre-alarm at 19:45.
     */
    public static final long PRE_ALARM_OFFSET_MILLIS = 1000 * 60 * 15;

    /**
     * Broadcast action for the pre-alarm notification; createPreAlarmIntentFilter builds a filter
     * holding only this action.
     */
    public static final String ACTION_NOTIFY_PRE_ALARM = "com.draratro.tvsideview.common.alarm.ACTION_NOTIFY_PRE_ALARM";

    /**
     * Action set by createRemoveAlarmIntent on the explicit intent sent to AlarmReceiver.
     */
    public static final String ACTION_REMOVE_ALARM_SCHEDULE = "com.draratro.tvsideview.common.alarm.ACTION_REMOVE_ALART_SCHEDULE";

    public static final String KEY_ALARM_ITEM = "com.draratro.tvsideview.common.alarm.KEY_ALARM_ITEM";

    /**
     * validateAlarm returns MAX_NUM_LIMITATION once this many alarms have not yet ended; rows for
     * programs that have already ended do not count toward the limit.
     */
    public static final int MAX_ALARM_COUNT = 100;

    /**
     * Projection used by every query here; createAlarmItem looks up each of these names, so a new
     * column must be added here, in createAlarmItem and in toContentValues together.
     */
    public static final String[] COLUMNS = {
            "column_program_id",
            "column_title",
            "column_sub_title",
            "column_start_time",
            "column_duration",
            "column_image_url",
            "column_channel_id",
            "column_channel_signal",
            "column_channel_name",
            "column_notifiation_state",
            "column_next_notification",
            "column_category",
            "column_is_pocket" };

    //アラーム追加結果
    public enum AlarmResult {
        /**
         * Only SUCCESS lets addAlarm insert; PARAM_ERROR comes from a missing channel or from
         * createAlarmValues rejecting the data, and the other values come from validateAlarm.
         */
        SUCCESS, ALREADY_FINISHED, ALREADY_STARTED, MAX_NUM_LIMITATION, ALREADY_STORED, PARAM_ERROR
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * アラームを追加する
     *
     * @param context
     * @param epgProgram 番組情報オブジェクト
     * @return AlarmResultで返します
     */
    public static AlarmResult addAlarmForProgram(Context context, EpgProgram epgProgram) {
        // A program without a channel is rejected before any provider access, because the channel
        // supplies the key columns.
        EpgChannel channel = epgProgram.getChannel();
        if (channel == null) {
            return AlarmResult.PARAM_ERROR;
        }
        // The category is stored as the enum constant's name, and the duration is multiplied by
        // 1000L so the product is computed as a long.
        ProgramCategoryType category = epgProgram.getProgramCategoryType();
        return AlarmUtils.addAlarm(context, epgProgram.getAiringId(), epgProgram.getTitle(), epgProgram.getSubTitle(),
                epgProgram.getStartTime(), epgProgram.getDuration() * 1000L, epgProgram.getImageUrl(), channel.getChannelId(), channel.getSignal(),
                channel.getName(), category.name());
    }

    /**
     * アラームを追加する
     *
     * @param context
     * @param programId プログラムID
     * @param title 番組・コンテンツ名
     * @param subTitle サブタイトル
     * @param startTime 番組開始時間
     * @param duration 番組放送時間
     * @param imageUrl 画像URL
     * @param channelName チャンネル名
     * @param channelId チャンネルID
     * @param channelSignal チャンネル信号
     * @return AlarmResultで返します
     */
    public static AlarmResult addAlarm(Context context,
            String programId,
            String title,
            String subTitle,
            long startTime,
            long duration,
            String imageUrl,
            String channelId,
            String channelSignal,
            String channelName,
            String category) {

        DebugLog.log(TAG, "addAlarm channelId     = " + channelId);
        DebugLog.log(TAG, "addAlarm channelSignal = " + channelSignal);
        DebugLog.log(TAG, "addAlarm channelName   = " + channelName);

        // 複合キーにnullが入っていることがあるので、デフォルト空白文字をセットする。
        final String fixChannelSignal = channelSignal != null ? channelSignal : "";
        // Validation runs first so that a finished or started program, a duplicate or a full table
        // each get their own result; the signal passed here is already defaulted to "" so the
        // duplicate lookup matches stored rows.
        AlarmResult result = validateAlarm(context, channelId, fixChannelSignal, startTime, duration);
        if (result != AlarmResult.SUCCESS) {
            return result;
        }

        // Every alarm added through this path is written with the pocket flag set, so
        // deletePocketAlarms removes it; any null return is reported as PARAM_ERROR.
        ContentValues values = createAlarmValues(programId, title, subTitle, startTime, duration, imageUrl, channelId, fixChannelSignal,
                channelName, category, true);
        if (values == null) {
            DebugLog.log(TAG, "alarm cannot be inserted");
            return AlarmResult.PARAM_ERROR;
        }

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(CONTENT_URI, values);
        return AlarmResult.SUCCESS;
    }

    /**
     * Reports whether a row exists whose id, signal, start time and duration all equal the
     * arguments; the two longs are bound as decimal strings, and a null cursor counts as not
     * stored.
     */
    public static boolean isAlarmStored(Context context, String channelId, String channelSignal, long startTime, long duration) {
        DebugLog.log(TAG, "isAlarmStored channelId = " + channelId + ", channelSignal = " + channelSignal);
        // 複合キーにnullが入っていることがあるので、デフォルト空白文字をセットする。
        final String fixChannelId = channelId != null ? channelId : "";
        final String fixChannelSignal = channelSignal != null ? channelSignal : "";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(AlarmContract.CONTENT_URI, COLUMNS,
                "column_channel_id = ? AND column_channel_signal = ? AND column_start_time = ? AND column_duration = ?",
                new String[] { fixChannelId, fixChannelSignal, String.valueOf(startTime), String.valueOf(duration) }, null);
        if (cursor == null) {
            return false;
        }

        int count = cursor.getCount();
        // The cursor is closed once the count is read, since only the number of matches is needed.
        cursor.close();
        return count > 0;
    }

    /**
     * Uses the item's own key columns; the null signal is handled by the overload.
     */
    public static boolean isAlarmStored(Context context, AlarmItem item) {
        return isAlarmStored(context, item.getChannelid(), item.getChannelSignal(), item.getStartTime(), item.getDuration());
    }

    public static boolean removeAlarm(Context context, AlarmItem item) {
        return removeAlarm(context, item.getChannelid(), item.getChannelSignal(), item.getStartTime(), item.getDuration());
    }

    /**
     * Deletes every row matching the four-column key and returns true if at least one row was
     * removed; only the signal is defaulted to "" here.
     */
    public static boolean removeAlarm(Context context, String channelId, String channelSignal, long startTime, long duration) {
        DebugLog.log(TAG, "removeAlarm channelId = " + channelId + ", channelSignal = " + channelSignal);
        // 複合キーにnullが入っていることがあるので、デフォルト空白文字をセットする。
        final String fixChannelSignal = channelSignal != null ? channelSignal : "";

        ContentResolver contentResolver = context.getContentResolver();
        int count = contentResolver.delete(CONTENT_URI,
                "column_channel_id = ? AND column_channel_signal = ? AND column_start_time = ? AND column_duration = ?",
                new String[] { channelId, fixChannelSignal, String.valueOf(startTime), String.valueOf(duration) });
        return count > 0;
    }

    public static void deleteAllAlarms(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Null selection and arguments delete every row, pocket or not.
        contentResolver.delete(CONTENT_URI, null, null);
    }

    public static void deletePocketAlarms(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Removes only rows whose pocket flag is exactly 1, which includes every alarm added
        // through addAlarm.
        contentResolver.delete(CONTENT_URI, "column_is_pocket = 1", null);
    }

    /**
     * 通知状態を更新する
     *
     * @param context
     * @param item 更新するアラーム
     * @param state 通知状態
     * @param notificationTime 通知予定時刻
     */
    public static void updateNotificationState(Context context, final AlarmItem item, final AlarmItem.NotificationState state,
            final long notificationTime) {
        // Rewrites the whole row from the item, then overrides the state and the next notification
        // time; the row is located by the item's key with its signal defaulted to "".
        ContentResolver contentResolver = context.getContentResolver();
        // 複合キーにnullが入っていることがあるので、デフォルト空白文字をセットする。
        final String fixChannelSignal = item.getChannelSignal() != null ? item.getChannelSignal() : "";
        ContentValues values = toContentValues(item);

        // The state is stored as its ordinal, and createAlarmItem maps it back through values(),
        // so reordering NotificationState constants changes the meaning of stored rows.
        values.put("column_notifiation_state", state.ordinal());
        values.put("column_next_notification", notificationTime);

        contentResolver.update(CONTENT_URI, values,
                "column_channel_id = ? AND column_channel_signal = ? AND column_start_time = ? AND column_duration = ?",
                new String[] { item.getChannelid(), fixChannelSignal, String.valueOf(item.getStartTime()), String.valueOf(item.getDuration()) });
    }

    /**
     * Returns null at the first failed check: empty programId, title or channelId, zero startTime
     * or duration, or a program that has already ended. Optional strings (subtitle, image URL,
     * signal, channel name) become "" while category is stored as given.
     */
    public static ContentValues createAlarmValues(String programId, String title, String subTitle, long startTime, long duration, String imageUrl,
            String channelId, String channelSignal, String channelName, String category, boolean alarmPocket) {

        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(programId)) {
            DebugLog.log(TAG, "programId is empty");
            return null;
        }
        values.put("column_program_id", programId);
        if (TextUtils.isEmpty(title)) {
            DebugLog.log(TAG, "title is empty");
            return null;
        }
        values.put("column_title", title);

        String checkedSubTitle;
        checkedSubTitle = subTitle == null ? "" : subTitle;
        values.put("column_sub_title", checkedSubTitle);
        if (startTime == 0) {
            DebugLog.log(TAG, "startTime is 0");
            return null;
        }
        values.put("column_start_time", startTime);
        if (duration == 0) {
            DebugLog.log(TAG, "duration is 0");
            return null;
        }
        values.put("column_duration", duration);
        String checkedImageUrl;
        checkedImageUrl = imageUrl == null ? "" : imageUrl;
        values.put("column_image_url", checkedImageUrl);
        if (TextUtils.isEmpty(channelId)) {
            DebugLog.log(TAG, "channelId is empty");
            return null;
        }
        values.put("column_channel_id", channelId);
        String checkedChannelSignal;
        checkedChannelSignal = channelSignal == null ? "" : channelSignal;
        values.put("column_channel_signal", checkedChannelSignal);

        String checkedChannelName;
        checkedChannelName = channelName == null ? "" : channelName;
        values.put("column_channel_name", checkedChannelName);

        // New rows start in NONE, the only state that getNextNotificationTime considers.
        values.put("column_notifiation_state", AlarmItem.NotificationState.NONE.ordinal());
        values.put("column_category", category);

        // Picks the first notification time. Example with start 20:00 and duration 30 min: at
        // 20:40 the program has ended and null is returned; at 20:10 or 19:50 the time is now; at
        // 19:00 it is 19:45, the pre-alarm time.
        long currentTime = System.currentTimeMillis();

        long endTime = startTime + duration;
        long preAlarmTime = startTime - PRE_ALARM_OFFSET_MILLIS;

        if (endTime <= currentTime) {
            DebugLog.log(TAG, "program is finished");
            return null;
        } else if ((startTime <= currentTime) && (currentTime < endTime)) {
            // NEXT : BROADCASTのための準備
            // 番組が開始されている場合は、即NEXT : BROADCASTを通知する
            values.put("column_next_notification", currentTime);

        } else if ((preAlarmTime <= currentTime) && (currentTime < startTime)) {
            // NEXT : PRE ALARMのための準備
            // 15分前から通知
            values.put("column_next_notification", currentTime);
        } else {
            // まだ時間があるので開始15分前にNEXT : PRE ALARMを通知するようにセットする。
            values.put("column_next_notification", preAlarmTime);
        }
        // The flag is stored as 1 or 0, and createAlarmItem reads only the value 1 as true.
        values.put("column_is_pocket", alarmPocket ? 1 : 0);
        return values;
    }

    /**
     * アラームの内容をContentValuesに変換する
     *
     * @param item 変換するアラーム
     * @return ContentValuesを返す
     */
    public static ContentValues toContentValues(AlarmItem item) {
        // Copies every field of the item into a full row, with null or empty strings written as ""
        // and the state written as its ordinal.
        ContentValues values = new ContentValues();
        putStringValue(values, "column_program_id", item.getProgramId());
        putStringValue(values, "column_title", item.getTitle());
        putStringValue(values, "column_sub_title", item.getSubTitle());
        putLongValue(values, "column_start_time", item.getStartTime());
        putLongValue(values, "column_duration", item.getDuration());
        putStringValue(values, "column_image_url", item.getImageUrl());
        putStringValue(values, "column_channel_id", item.getChannelid());
        putStringValue(values, "column_channel_signal", item.getChannelSignal());
        putStringValue(values, "column_channel_name", item.getChannelName());
        putIntValue(values, "column_notifiation_state", item.getNotificationState().ordinal());
        putLongValue(values, "column_next_notification", item.getNextNotification());
        putStringValue(values, "column_category", item.getCategory());
        putIntValue(values, "column_is_pocket", item.isPocket() ? 1 : 0);
        return values;
    }

    /**
     * Null and "" are both stored as "", so a null field read back through createAlarmItem comes
     * back as "" instead of null.
     */
    public static void putStringValue(ContentValues values, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            values.put(key, "");
        } else {
            values.put(key, value);
        }
    }

    public static void putIntValue(ContentValues values, String key, int value) {
        values.put(key, Integer.valueOf(value));
    }

    public static void putLongValue(ContentValues values, String key, long value) {
        values.put(key, Long.valueOf(value));
    }

    /**
     * Builds an item from the cursor's current row, which must already be positioned and must
     * include every column in COLUMNS. A stored state ordinal outside NotificationState.values()
     * throws ArrayIndexOutOfBoundsException.
     */
    public static AlarmItem createAlarmItem(Cursor cursor) {
        String programId = cursor.getString(cursor.getColumnIndex("column_program_id"));
        String title = cursor.getString(cursor.getColumnIndex("column_title"));
        String subTitle = cursor.getString(cursor.getColumnIndex("column_sub_title"));
        long startTime = cursor.getLong(cursor.getColumnIndex("column_start_time"));
        long duration = cursor.getLong(cursor.getColumnIndex("column_duration"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("column_image_url"));
        String channelId = cursor.getString(cursor.getColumnIndex("column_channel_id"));
        String channelSignal = cursor.getString(cursor.getColumnIndex("column_channel_signal"));
        String channelName = cursor.getString(cursor.getColumnIndex("column_channel_name"));
        int notificationStateInt = cursor.getInt(cursor.getColumnIndex("column_notifiation_state"));
        long nextNotificationTime = cursor.getLong(cursor.getColumnIndex("column_next_notification"));
        String category = cursor.getString(cursor.getColumnIndex("column_category"));
        boolean isPocket = cursor.getInt(cursor.getColumnIndex("column_is_pocket")) == 1;

        return new AlarmItem(programId, title, subTitle, startTime, duration, imageUrl, channelId, channelSignal, channelName,
                AlarmItem.NotificationState.values()[notificationStateInt], nextNotificationTime, category, isPocket);
    }

    /**
     * The row to change is found with newItem's key columns, with its signal defaulted, and every
     * column, key columns included, is replaced with updateItem's values, so the row's key can
     * change.
     */
    static public void updateAlarm(Context context, final AlarmItem newItem, final AlarmItem updateItem) {
        ContentResolver contentResolver = context.getContentResolver();
        // 複合キーにnullが入っていることがあるので、デフォルト空白文字をセットする。
        final String fixChannelSignal = newItem.getChannelSignal() != null ? newItem.getChannelSignal() : "";

        ContentValues values = toContentValues(updateItem);
        contentResolver.update(CONTENT_URI, values,
                "column_channel_id = ? AND column_channel_signal = ? AND column_start_time = ? AND column_duration = ?",
                new String[] { newItem.getChannelid(), fixChannelSignal, String.valueOf(newItem.getStartTime()), String.valueOf(newItem.getDuration()) });
    }

    /**
     * <ul>
     * <li>番組が終了・開始していないこと</li>
     * <li>他に同じアラームが登録されていないこと</li>
     * <li>アラームの登録数が制限以内であること</li>
     * </ul>
     *
     * @param context
     * @param channelid チャンネルID
     * @param channelSignal チャンネル信号
     * @param startTime 番組開始時間
     * @param duration 番組放送時間
     * @return アラームが登録可能かをAlarmResultで返します
     */
    public static AlarmResult validateAlarm(Context context, String channelid, String channelSignal, long startTime, long duration) {
        // The checks run in order: finished, started, duplicate, count. Example with start 20:00
        // and duration 30 min: at 20:40 it returns ALREADY_FINISHED even though the program also
        // started, and at 20:10 it returns ALREADY_STARTED.
        long currentTime = System.currentTimeMillis();

        long endTime = startTime + duration;
        if (endTime <= currentTime) {
            // 既に終了した番組
            return AlarmResult.ALREADY_FINISHED;

        }

        if (startTime <= currentTime) {
            // 既にスタートした番組
            return AlarmResult.ALREADY_STARTED;

        }

        // A matching row on all four key columns blocks a second alarm for the same airing.
        if (isAlarmStored(context, channelid, channelSignal, startTime, duration)) {
            // 指定されたアラームは既に登録されている
            return AlarmResult.ALREADY_STORED;

        }

        // 登録されたれた残りの全てのアラームを取得
        List<AlarmItem> filteredList = getUpcomingAlarms(context);
        // The count uses getUpcomingAlarms, which reads every row and keeps only programs that
        // have not ended.
        int number = filteredList.size();

        if (number >= MAX_ALARM_COUNT) {
            return AlarmResult.MAX_NUM_LIMITATION;
        }
        return AlarmResult.SUCCESS;
    }

    public static IntentFilter createPreAlarmIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_PRE_ALARM);
        return filter;
    }

    /**
     * Feature support is decided entirely by AlarmSupportChecker.
     */
    public static boolean isAlarmSupported(Context context) {
        return AlarmSupportChecker.isSupported(context);
    }

    /**
     * アラームのスケジュールとアラームDBの変更監視を開始する
     *
     * @param context
     */
    public static void initialize(Context context) {
        // Starts scheduling, then registers an observer for changes to CONTENT_URI itself
        // (descendants excluded). The no-argument Handler binds to the calling thread's Looper, so
        // this must run on a thread that has one, and each call registers another observer.
        AlarmScheduler.schedule(context);
        context.getContentResolver().registerContentObserver(CONTENT_URI, false, new AlarmObserver(new Handler(), context));
    }

    /**
     * すべてのアラーム情報を取得する
     *
     * @param context
     * @return 開始時間の昇順で並び替えられたアラームリスト
     */
    public static List<AlarmItem> getAlarmsByStartTime(Context context) {

        // Returns every row, ended programs included, ordered by start time; a null cursor gives
        // an empty list.
        ContentResolver contentResolver = context.getContentResolver();
        List<AlarmItem> alarms = new ArrayList<AlarmItem>();

        Cursor cursor = contentResolver.query(CONTENT_URI, COLUMNS, null, null, "column_start_time ASC");

        if (cursor == null) {
            return alarms;
        }

        // The finally block closes the cursor even if building an item throws.
        try {
            while (cursor.moveToNext()) {
                alarms.add(createAlarmItem(cursor));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /**
     * すべてのアラーム情報を取得する
     *
     * @param context
     * @return 次回通知時間の昇順で並び替えられたアラームリスト
     */
    public static List<AlarmItem> getAlarmsByNextNotification(Context context) {

        // Same as getAlarmsByStartTime except that rows are ordered by their next notification
        // time.
        ContentResolver contentResolver = context.getContentResolver();
        List<AlarmItem> alarms = new ArrayList<AlarmItem>();

        Cursor cursor = contentResolver.query(CONTENT_URI, COLUMNS, null, null, "column_next_notification ASC");

        if (cursor == null) {
            return alarms;
        }

        try {
            while (cursor.moveToNext()) {
                alarms.add(createAlarmItem(cursor));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /**
     * 現在光づいて通知予定のアラームの中で一番直近のものの通知予定時刻を返します。0が返却された場合は、通知するアラームはありません。
     *
     * @param context
     * @return 通知すべきアラームの通知予定時刻
     */
    public static long getNextNotificationTime(Context context) {

        // Returns the smallest next notification time above 0 among rows still in NONE, or 0 when
        // no row qualifies or the query returns null.
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(CONTENT_URI, COLUMNS, "column_next_notification > ? AND column_notifiation_state = ?",
                new String[] { "0", String.valueOf(AlarmItem.NotificationState.NONE.ordinal()) },
                "column_next_notification ASC");

        if (cursor == null) {
            return 0L;
        }

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("column_next_notification"));
            }
            return 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * 次回以降、通知しなければいけないアラームすべてを取得する
     *
     * @param context
     * @return 開始時間の昇順で並び替えられたアラームリスト
     */
    public static List<AlarmItem> getUpcomingAlarms(Context context) {

        // Filtering happens in memory after loading all rows: an alarm is kept while the current
        // time is before start plus duration, so with start 20:00 and duration 30 min it is kept
        // at 20:10 and dropped at 20:30.
        List<AlarmItem> alarmList = getAlarmsByStartTime(context);

        long currentTime = System.currentTimeMillis();
        List<AlarmItem> upcomingAlarmsList = new ArrayList<AlarmItem>();

        for (AlarmItem alarm : alarmList) {
            if (currentTime < alarm.getStartTime() + alarm.getDuration()) {
                upcomingAlarmsList.add(alarm);
            }
        }
        return upcomingAlarmsList;
    }

    /**
     * 次回以降、通知しなければいけないアラームがポケット以外のアラームにあるかどうか
     *
     * @param context
     * @return 有り：true 無し：false
     */
    public static boolean hasNonPocketAlarms(Context context) {

        // Removes the pocket items from the upcoming list and returns true if at least one alarm
        // that has not ended has its pocket flag off.
        List<AlarmItem> upcomingAlarmsList = getUpcomingAlarms(context);
        List<AlarmItem> removeList = new ArrayList<AlarmItem>();

        for (AlarmItem alarm : upcomingAlarmsList) {
            if (alarm.isPocket()) {
                removeList.add(alarm);
            }
        }
        upcomingAlarmsList.removeAll(removeList);

        return upcomingAlarmsList.size() != 0;
    }

    public static boolean removeAlarmWithOffset(Context context,
            String channelid,
            String channelSignal,
            String startTimeWithOffset,
            int durationWithOffset) {
        // TimeParser turns the time string into milliseconds, and the duration in seconds is
        // multiplied by 1000, so 1800 becomes 1,800,000 ms to match the stored column.
        TimeParser timeParser = new TimeParser(context, startTimeWithOffset);
        long startTime = timeParser.toMillis();
        long duration = (durationWithOffset * 1000);

        return removeAlarm(context, channelid, channelSignal, startTime, duration);
    }

    public static PendingIntent getRemoveAlarmPendingIntent(Context context) {
        // Request code 0 and flags 0 with the same intent each time, so repeated calls resolve to
        // a matching PendingIntent for the remove action.
        return PendingIntent.getBroadcast(context, 0, createRemoveAlarmIntent(context), 0);
    }

    public static boolean isAlarmStoredWithOffset(Context context,
            String channelid, String channelSignal,
            String eventTimeWithOffset,
            int duration) {
        // Converts the time string and the duration in seconds into the same millisecond key used
        // by the stored rows.
        TimeParser timeParser = new TimeParser(context, eventTimeWithOffset);
        long time = timeParser.toMillis();

        return isAlarmStored(context, channelid, channelSignal, time, (duration * 1000));
    }

    public static AlarmResult addAlarmWithOffset(Context context,
            String channelid,
            String channelSignal,
            String startTimeWithOffset,
            int durationWithOffset) {
        // This overload only runs validateAlarm on the converted key and returns its result; it
        // writes no row.
        TimeParser timeParser = new TimeParser(context, startTimeWithOffset);
        long startTime = timeParser.toMillis();
        long duration = (durationWithOffset * 1000);

        return validateAlarm(context, channelid, channelSignal, startTime, duration);
    }

    public static AlarmResult addAlarmWithOffset(Context context,
            String programId,
            String title,
            String subTitle,
            String startTimeWithOffset,
            int durationWithOffset,
            String imageUrl,
            String channelId,
            String channelSignal,
            String channelName,
            String category) {
        // Converts the time string and seconds to milliseconds, then takes the full addAlarm path,
        // including validation and insert.
        TimeParser timeParser = new TimeParser(context, startTimeWithOffset);
        long startTime = timeParser.toMillis();
        long duration = (durationWithOffset * 1000);
        return addAlarm(context, programId, title, subTitle,
                startTime, duration, imageUrl, channelId, channelSignal,
                channelName, category);
    }

    public static Intent createRemoveAlarmIntent(Context context) {
        // An explicit intent aimed at AlarmReceiver, so the remove action is not delivered to
        // other receivers.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_REMOVE_ALARM_SCHEDULE);
        return intent;
    }
}

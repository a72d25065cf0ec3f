/*
 * Formats recorded programme times and durations for display, builds the title text with its
 * save-destination and edit-mode lines, and keeps the recorded-title list settings (sort key,
 * transfer sort key, title grouping) in one SharedPreferences file cached by
 * RecordedTitlePreferences. The cursor and item format methods read a start string plus either a
 * duration or a recording flag. They all pass these to formatDateTime, which parses the start
 * through parseDate and the shared DATE_FORMAT. Stored sort keys are plain ints that
 * sortTypeFromKey and transferSortTypeFromKey turn into SortType values, and getTransferSortKey
 * may shift a key first. The remaining methods reach application-level objects by casting the
 * application context to TvSideView, to record the last used device or report play actions to the
 * activity log.
 */
package com.draratro.tvsideview.functions.recording.title.util;

import app.recording3.RecordedContentWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import app.content2.StorageDirectories;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ContentType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 録画タイトル表示で使うユーティリティ・メソッド群
 */
public class RecordedTitleUtil {
    public static final String TAG = "RecordedTitleUtil";

    /**
     * 秒/分
     */
    public static final int SECONDS_PER_MINUTE = 60;

    /**
     * 秒/時
     */
    public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;

    /**
     * 表示する再生時間のフォーマット（hh時間mm分）
     */
    public static final String DURATION_FORMAT = "(%02dH%02dM)";

    /**
     * AppPackageUtil.isBelowThreshold()がtrueの場合、この値以上の転送済みソートキーに2を加える
     */
    public static final int TRANSFER_SORT_THRESHOLD = 2;

    /** 時刻の基準表示 */
    public static final int DEFAULT_FLAG = 0x000;

    /** この値のとき、日付部分を省略して表示する */
    public static final int DATE_ONLY_FLAG = 0x001;

    /**
     * 日時のフォーマット
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Overwritten by each getSortLabels call with the array it returns; null until the first call.
     */
    public static String[] sortLabels = null;

    /**
     * 表示用の番組タイトルと接尾辞を付加した文字列を構築する
     * @param context 文字列生成に使用引数
     * @param baseTitle 接尾辞を付加する基となる文字列
     * @return 接尾辞を付加した文字列
     */
    public static String buildTitleDescription(Context context, String baseTitle) {
        StringBuilder displayTextBuilder = new StringBuilder();
        displayTextBuilder.append(baseTitle);

        // The destination line is added only when the TV feature is on; it names SD card or
        // internal storage according to the current StorageDirectories selection, inside the same
        // destination message.
        if (DeviceCapabilities.isTvFeatureEnabled(context)) {
            if (StorageDirectories.getInstance().isSdCardSelected(context)) {
                displayTextBuilder.append("\n");
                displayTextBuilder.append(context.getString(R.string.IDMR_TEXT_MESSAGE_DESTINSTION, context.getString(R.string.IDMR_TEXT_OPTION_SDCARD)));
            } else {
                displayTextBuilder.append("\n");
                displayTextBuilder.append(context.getString(R.string.IDMR_TEXT_MESSAGE_DESTINSTION, context.getString(R.string.IDMR_TEXT_OPTION_INTERNAL)));
            }
        }
        // Casts the application context to TvSideView, so an application of another class throws
        // ClassCastException; the edit text is set off by a blank line.
        if (((TvSideView)context.getApplicationContext()).getFeatureConfig().isEditModeEnabled()) {
            displayTextBuilder.append("\n\n");
            displayTextBuilder.append(context.getString(R.string.IDMR_TEXT_OPTION_EDIT));
        }
        return displayTextBuilder.toString();
    }

    /**
     *  カーソルから開始時刻と録画フラグを抽出し、表示用にフォーマットする。
     * @param context コンテキスト
     * @param cursor レコーダーのカーソル
     * @return フォーマットされた時刻情報
     */
    public static String formatCursorStartTime(Context context, Cursor cursor) {
        // A null cursor gives null, the same result as an unparsable start time, so callers must
        // handle null either way.
        if (cursor == null) {
            return null;
        }
        // The cursor must already be positioned on a row; the starttime string is parsed later
        // with the yyyy-MM-dd'T'HH:mm:ss pattern.
        String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
        int recordingFlag = cursor.getInt(cursor.getColumnIndex("recording_flag"));
        return formatStartTime(context, startTime, recordingFlag);
    }
    /**
     *  開始時刻を録画フラグに応じた表示形式でフォーマットする。
     * @param context コンテキスト
     * @param recordedDate 開始時刻
     * @param recordingFlag 録画フラグ
     * @return フォーマットされた時刻情報
     */
    public static String formatStartTime(Context context, String recordedDate, int recordingFlag) {
        // Passing -1 as duration suppresses the duration suffix; the leading display text is
        // dropped only when recordingFlag equals DATE_ONLY_FLAG.
        return formatDateTime(context, recordedDate, -1, recordingFlag);
    }

    /**
     * 番組のタイトル別表示設定を取得する。
     *
     * @param context コンテキスト
     * @return 番組のタイトル別表示設定
     */
    public static boolean isTitleGroupingEnabled(Context context) {
         // Grouping is on unless the stored value is exactly 1, so a missing key (default 0) or
         // any other value means enabled.
         return  (RecordedTitlePreferences.getPreferences(context).getInt(RecordedTitlePreferences.KEY_TITLE_GROUP, 0) != 1);
    }

    /**
     * 番組の開始時刻と再生時間を表示用にフォーマットする。
     *
     * @param context コンテキスト
     * @param item 動画情報
     * @return フォーマットされた時刻情報
     */
    public static String formatItemDateAndDuration(Context context, RecordedContentWrapper item) {
        if (item == null) {
            return null;
        }
        // 日付 再生時間
        return formatDateAndDuration(context, item.getRecordedDate(), item.getDurationSeconds());
    }

    /**
     * 番組の再生時間を抽出し指定した時刻表示形式でフォーマットする。
     *
     * @param context コンテキスト
     * @param cursor レコーダーのカーソル
     * @return フォーマットされた時刻情報
     */
    public static String formatCursorDateAndDuration(Context context, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // 日付 再生時間
        String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
        // The duration column is read as whole seconds, which formatDateTime splits into hours and
        // minutes.
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        return formatDateAndDuration(context, startTime ,duration);
    }

    /**
     * 動画の開始時刻と再生時間を表示用にフォーマットする。
     * @param context 文字列生成に使用引数
     * @param startTime 開始時間
     * @param duration 再生時間(秒)
     * @return フォーマットされた再生時間
     */
    public static String formatDateAndDuration(Context context, String startTime, int duration) {
        // Passes -1 as the recording flag, which never equals DATE_ONLY_FLAG, so here the display
        // text always precedes the date.
        return formatDateTime(context, startTime, duration, -1);
    }

    /**
     * Builds up to three parts: DateTimeHelper's display text and a space (skipped when
     * recordingFlag equals DATE_ONLY_FLAG), then formatDate(true), then the duration suffix unless
     * duration is -1; returns null when startTime is null or does not parse.
     */
    public static String formatDateTime(Context context, String startTime, int duration, int recordingFlag) {
        StringBuilder timeTextBuilder = new StringBuilder();

        Date date = parseDate(startTime);
        if (date == null) {
            return null;
        }

        DateTimeHelper dth = new DateTimeHelper(context, date);
        if (recordingFlag != DATE_ONLY_FLAG) {
            // 日付 時刻
            timeTextBuilder.append(dth.getDisplayText());
            timeTextBuilder.append(" ");
        }
        timeTextBuilder.append(dth.formatDate(true));
        if (duration != -1) {
            // Example: duration 5430 gives hour 5430 / 3600 = 1 and minute (5430 % 3600) / 60 =
            // 1830 / 60 = 30, so the suffix is (01H30M); leftover seconds are dropped, and hours
            // above 99 print with more digits.
            int hour = duration / SECONDS_PER_HOUR;
            int minute = (duration % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;

            // 再生時間
            String playTime = String.format(DURATION_FORMAT, hour, minute);
            timeTextBuilder.append(playTime);
        }
        return timeTextBuilder.toString();
    }

    /**
     * 保存済みのソート状態(SharedPreferences)を取得
     */
    public static int getSortKey(Context context) {
        // Returns the raw stored int, 0 when nothing was saved; sortTypeFromKey maps 0 and unknown
        // values to DATE_DESC.
        return RecordedTitlePreferences.getPreferences(context).getInt(RecordedTitlePreferences.KEY_SORT, 0);
    }

    /**
     * 保存済みの転送済みソート状態(SharedPreferences)を取得
     */
    public static int getTransferSortKey(Context context) {
        int key = RecordedTitlePreferences.getPreferences(context).getInt(RecordedTitlePreferences.KEY_TRANSFER_SORT, 0);
        // When AppPackageUtil.isBelowThreshold() is true, stored keys from TRANSFER_SORT_THRESHOLD
        // up are shifted by 2: a stored 2 becomes 4, which transferSortTypeFromKey maps to
        // TITLE_ATOZ, and 3 becomes 5 (TITLE_ZTOA), while 0 and 1 pass through unchanged.
        if (AppPackageUtil.isBelowThreshold() && key >= TRANSFER_SORT_THRESHOLD) {
            key = key + 2;
        }
        return key;
    }

    /**
     * 現在のソートタイプ取得
     */
    public static SortType sortTypeFromKey(int key) {
        // Keys 0 to 3 follow the order of SortType's first four constants; any other key, such as
        // 4 or a negative value, falls back to DATE_DESC.
        switch (key) {
            case 1:
                return SortType.DATE_ASC;
            case 2:
                return SortType.TITLE_ATOZ;
            case 3:
                return SortType.TITLE_ZTOA;
            case 0:
            default:
                return SortType.DATE_DESC;
        }
    }

    /**
     * 現在の転送済みソートタイプ取得
     */
    public static SortType transferSortTypeFromKey(int key) {
        // Uses a different order from sortTypeFromKey: transfer dates take 2 and 3 and titles 4
        // and 5, so a key must be read with the mapping that matches where it was saved;
        // out-of-range keys give DATE_DESC.
        switch (key) {
            case 0:
                return SortType.DATE_DESC;
            case 1:
                return SortType.DATE_ASC;
            case 2:
                return SortType.TRANSFERRED_DATE_DESC;
            case 3:
                return SortType.TRANSFERRED_DATE_ASC;
            case 4:
                return SortType.TITLE_ATOZ;
            case 5:
                return SortType.TITLE_ZTOA;
            default:
                return SortType.DATE_DESC;
        }
    }

    /** ソート一覧の表示文字列を取得 */
    public static String[] getSortLabels(Fragment currentFragment, boolean isNeedMinimumTitle) {

        // A null fragment throws IllegalArgumentException rather than yielding an empty list.
        if (currentFragment == null) {
            throw new IllegalArgumentException();
        }
        // The short list has four labels, with transferred-date labels at indexes 2 and 3; the
        // full list has six, with title labels at 2 and 3 and transferred-date labels at 4 and 5.
        if(isNeedMinimumTitle){
            sortLabels = new String[] {
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_DATE_DOWN),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_DATE_UP),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TRANSFERRED_DATE_DOWN),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TRANSFERRED_DATE_UP)
            };    
        }else{
            sortLabels = new String[] {
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_DATE_DOWN),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_DATE_UP),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TITLE_UP),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TITLE_DOWN),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TRANSFERRED_DATE_DOWN),
                currentFragment.getString(R.string.IDMR_TEXT_REC_FUP_SORT_TRANSFERRED_DATE_UP)
            };    
        }
       
        return sortLabels;
    }

    /**
     * 日付を設定のフォーマットに合わせてDate型に変換する
     * @param dateText 変換する文字列
     * @return 変換成功時、Date 変換失敗時、null
     */
    public static Date parseDate(String dateText) {
        if (dateText == null) {
            return null;
        }

        Date date = null;
        try {
            // SimpleDateFormat keeps mutable parse state and is not thread-safe, so parsing locks
            // on the shared instance; the result is in the default time zone.
            synchronized (DATE_FORMAT) {
                date = DATE_FORMAT.parse(dateText);
            }
        } catch (ParseException e) {
            // Text that does not match the pattern yields null instead of an exception, and
            // formatDateTime turns that into a null result; text after a matching prefix is
            // ignored by DateFormat.parse.
            return null;
        }
        return date;
    }

    /**
     * 指定した機器に対応する録画番組が存在するかを判定する。
     *
     * @param context アプリケーションコンテキスト
     * @param udn     本体のUDN
     * @return 対応番組が存在する場合は、trueを返す
     */
    public static boolean hasRecordedTitle(Context context, String udn) {
        // A null context or udn returns false without consulting the recording facade.
        if (context == null || udn == null) {
            return false;
        }
        return ((TvSideView)context.getApplicationContext()).getRecordingFacade().hasRecordedTitle(udn);
    }

    public static boolean isRecordingFlagActive(RecordedContentWrapper item) {
        if (item == null) {
            return false;
        }
        item.getChannel();
        // Only the values 1 to 5, 23 and 24 returned by getChannel count as active; every other
        // value, and a null item, give false.
        int recordingFlag = item.getChannel();
        return (recordingFlag == 1 ||
                recordingFlag == 2 ||
                recordingFlag == 3 ||
                recordingFlag == 4 ||
                recordingFlag == 5 ||
                recordingFlag == 23 ||
                recordingFlag == 24);
    }

    public static void logActivity(Context context, String key) {
        if (context == null) {
            return;
        }
        // Stores key as the last device in the TYPE_REC_DETAIL slot; a null context does nothing.
        LastControlDeviceStore cds = new LastControlDeviceStore(context);
        cds.saveDeviceForType(key, LastControlDeviceStore.TYPE_REC_DETAIL);
    }

    public static void saveLastDmrDevice(Context context, String key, String udn) {
        if (context == null) {
            return;
        }
        // Writes the fixed key "Dmr" into the recording-detail slot first, then stores key and udn
        // as the last REC renderer, so both stores change on each call.
        RecordedTitleUtil.logActivity(context, "Dmr");

        LastDmrDeviceInfo ldd = new LastDmrDeviceInfo(context);
        ldd.saveLastDevice(LastDmrDeviceInfo.DmrDeviceInfoType.REC, key, udn);
    }

    public static void sendContentToDevice(Context context, RecordedContentWrapper item) {
        if ((context == null) || (item == null)) {
            return;
        }
        // Nothing is sent to a device: the method reports a play click to the activity log,
        // pairing the record looked up by the item's local path with its path and the movie
        // content type.
        RemoteClientManager rcm = ((TvSideView)context.getApplicationContext()).getRemoteClientManager();
        ((TvSideView)context.getApplicationContext()).getActivityLog().reportPlayClick(
                    rcm.getRecord(item.getLocalPath()),
                    item.getPath(),
                    ContentType.movie);
    }

    public static void logDetailContentAction(Context context, RecordedContentWrapper recorderContent) {
        if ((context == null) || (recorderContent == null)) {
            return;
        }

        // Reports a play from the detail-content placement; the recorded date goes through
        // parseDate, so an unparsable date is logged as null, and ChannelTypeMapper turns the
        // channel value into a URI.
        RemoteClientManager rcm = ((TvSideView)context.getApplicationContext()).getRemoteClientManager();

        ((TvSideView)context.getApplicationContext()).getActivityLog().reportPlayRecordedOther(
                ActionLogUtil.Placement.DETAIL_CONTENT,
                recorderContent.getPath(),
                recorderContent.getSubtitle(),
                parseDate(recorderContent.getRecordedDate()),
                rcm.getRecord(recorderContent.getLocalPath()),
                ChannelTypeMapper.typeToUri(recorderContent.getChannel()));
    }

    /** ソート順のタイプ定義 */
    public static enum SortType {

        /** 日付 降順 */
        DATE_DESC,
        /** 日付 昇順 */
        DATE_ASC,
        /** タイトル 昇順 */
        TITLE_ATOZ,
        /** タイトル 降順 */
        TITLE_ZTOA,
        /** 転送された時間 降順 */
        TRANSFERRED_DATE_DESC,
        /** 転送された時間 昇順 */
        TRANSFERRED_DATE_ASC;

        /**
         * Builds a new array on each call, listing all six constants in declaration order.
         */
        public static SortType[] allTypes() {
            SortType[] values = { DATE_DESC, DATE_ASC, TITLE_ATOZ, TITLE_ZTOA, TRANSFERRED_DATE_DESC, TRANSFERRED_DATE_ASC };
            return values;
        }
    }

    public static void setTitleGroupingEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = RecordedTitlePreferences.getPreferences(context).edit();
        // Stored inverted: enabled is saved as 0 and disabled as 1, matching
        // isTitleGroupingEnabled's test for 1.
        int titleGroup = 1;
        if (enabled) {
            titleGroup = 0;
        }
        editor.putInt(RecordedTitlePreferences.KEY_TITLE_GROUP, titleGroup);
        editor.apply();
    }

    public static void saveSortKey(Context context, int key) {
        SharedPreferences.Editor editor = RecordedTitlePreferences.getPreferences(context).edit();
        editor.putInt(RecordedTitlePreferences.KEY_SORT, key);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following getSortKey already sees the new value.
        editor.apply();
    }

    public static void saveTransferSortKey(Context context, int key) {
        SharedPreferences.Editor editor = RecordedTitlePreferences.getPreferences(context).edit();
        editor.putInt(RecordedTitlePreferences.KEY_TRANSFER_SORT, key);
        // Keys are stored as given; the shift by 2 happens only on read, in getTransferSortKey.
        editor.apply();
    }

    /**
     * Holds the preference key names and one lazily created SharedPreferences instance used by
     * every settings method of RecordedTitleUtil.
     */
    public static class RecordedTitlePreferences {
        public static final String KEY_SORT = "SORT_KEY";
        public static final String KEY_TRANSFER_SORT = "TRANSFER_SORT_KEY";

        public static final String KEY_TITLE_GROUP = "TITLE_GROUP_SETTING";
        public static SharedPreferences preferences = null;

        public static SharedPreferences getPreferences(Context context) {
            // The instance is made from the first context passed in and kept in a static field;
            // later calls return it and ignore their context argument.
            if (preferences == null) {
                preferences = context.getSharedPreferences("com.draratro.tvsideview.common.recording.d.s.PREFERENCES", Context.MODE_PRIVATE);
            }
            return preferences;
        }
    }
}

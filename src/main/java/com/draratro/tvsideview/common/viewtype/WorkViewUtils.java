/*
 * Static helpers shared by the work view classes. They cover enums for thumbnail, score and
 * date-display types, joining label lists, choosing image URLs and placeholder drawables,
 * formatting durations and airing times, and score text with singular or plural wording.
 * getAiringStatus ties the time helpers together: it places the current time in one of four
 * windows around a start and end time and builds its label with formatAiringTime, which uses
 * DateTimeHelper. Nothing is cached, so each call reads the Work and the clock afresh.
 */
package com.draratro.tvsideview.common.viewtype;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkImage;
import com.draratro.tvsideview.common.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import view.work.VodTimeInfo;

public class WorkViewUtils {
    /**
     * 15 × 60 × 1000 = 900000 ms, the countdown window before a start time that getAiringStatus
     * uses.
     */
    public static final long FIFTEEN_MINUTES_MS = 15 * 60 * 1000;

    public static final String SPACE = " ";
    public static final String NEWLINE = "\n";

    // Default thumbnail type
    /**
     * デフォルトのサムネイルタイプを表す列挙体。
     */
    public enum DefaultThumbnailType {

        /**
         * TV
         */
        TV("tv"),

        /**
         * VOD
         */
        VOD("vod");

        private String mId;

        DefaultThumbnailType(String id) {
            mId = id;
        }

        /**
         * IDを取得する。
         *
         * @return ID
         */
        public String getId() {
            return mId;
        }

        /**
         * IDからサムネイルタイプを取得する。
         *
         * @return サムネイルタイプ
         */
        public static DefaultThumbnailType fromId(String id) {
            // Matching is exact and case-sensitive. An unknown or null id returns null, not a
            // default.
            for (DefaultThumbnailType type : values()) {
                if (type.getId().equals(id)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * 全サムネイルタイプを取得する。
         *
         * @return サムネイルタイプ配列
         */
        public static DefaultThumbnailType[] getAll() {
            return new DefaultThumbnailType[] {
                    TV,
                    VOD
            };
        }
    }

    /**
     * ScoreTypeを表す列挙型。<br>
     * ScoreTypeはMetafrontの取得情報の1つで、View Scoreの場合と、<br>
     * Star Ratingの場合と、Comment Scoreとの3パターンがある。
     *
     */
    public enum ScoreType {

        /**
         * View Score
         */
        VIEW("view"),

        /**
         * Star Rating
         */
        STAR_RATING("star-rating"),

        /**
         * Comment
         */
        COMMENT("comment");

        private final String mStrValue;

        ScoreType(String strValue) {
            mStrValue = strValue;
        }

        /**
         * Returns the wire string compared with Score.type, e.g. "star-rating", not the constant
         * name.
         */
        @Override
        public String toString() {
            return mStrValue;
        }

        /**
         * 全ScoreTypeを取得する。
         *
         * @return 全ScoreType
         */
        public static ScoreType[] getAll() {
            return new ScoreType[] {
                    VIEW, STAR_RATING, COMMENT
            };
        }
    }

    /**
     * 表示フォーマットのタイプを表す列挙型。
     *
     */
    public enum AiringExtra {
        /**
         * Disabled Day of week.
         */
        NONE,

        /**
         * Show Month, Day.
         */
        MONTH_DAY,

        /**
         * Show Year, Month, Day, Day of week.
         */
        YEAR_MONTH_DAY;

        /**
         * Get all types for the airing time information provider.
         *
         * @return the all types.
         */
        public static AiringExtra[] getAll() {
            return new AiringExtra[] {
                    NONE, MONTH_DAY, YEAR_MONTH_DAY
            };
        }
    }

    /**
     * 秒／時
     */
    public static final int SECONDS_PER_HOUR = 3600;


    /**
     * Adds nothing when context or work is null or the episode is empty. Otherwise it formats the
     * episode with the episode_num resource and appends it.
     */
    public static void addEpisodeNum(Context context, Work work, List<String> strList) {
        if(context == null || work == null){
            return;
        }
        if (!TextUtils.isEmpty(work.episode)) {
            strList.add(String.format(context.getString(R.string.episode_num), work.episode));
        }
    }

    /**
     * Same guards as addEpisodeNum. Appends only when a season exists and its number is non-empty.
     */
    public static void addSeasonNum(Context context, Work work, List<String> strList) {
        if(context == null || work == null){
            return;
        }
        if (work.season != null && !TextUtils.isEmpty(work.season.num)) {
            strList.add(String.format(context.getString(R.string.season_num), work.season.num));
        }
    }

    /**
     * One space goes between items and none at the ends: ["A", "B", "C"] gives "A B C", one item
     * gives that item, and an empty list gives "".
     */
    public static String joinWithSpaces(List<String> strList) {
        String text = "";
        String separator = "";
        for (String str : strList) {
            text += separator + str;
            separator = SPACE;
        }
        return text;
    }

    /**
     * Same joining as joinWithSpaces, but the separator is "\n".
     */
    public static String joinWithNewlines(List<String> strList) {
        String text = "";
        String separator = "";
        for (String str : strList) {
            text += separator + str;
            separator = NEWLINE;
        }
        return text;
    }

    /**
     * Unlike WorkViewBase.getImageUrl, this prefers medium, then large, then small, and ignores
     * thumbnail images entirely. For each size, the last matching image wins.
     */
    public static String getThumbnailImageUrl(Work work) {
        if(work.images == null){
            return null;
        }

        String mediumUrl = null,
               smallUrl = null,
               largeUrl = null;

        for (WorkImage image : work.images) {
            if (image.size == null || TextUtils.isEmpty(image.url)) {
                continue;
            }
            switch (image.size) {
            case LARGE:
                largeUrl = image.url;
                break;
            case MEDIUM:
                mediumUrl = image.url;
                break;
            case SMALL:
                smallUrl = image.url;
                break;
            default:
                break;
            }
        }
        if (mediumUrl != null) {
            return mediumUrl;
        } else if (largeUrl != null) {
            return largeUrl;
        } else if (smallUrl != null) {
            return smallUrl;
        } else {
            return null;
        }
    }

    /**
     * TV gets its own placeholder. VOD, any other type and null share the fallback drawable.
     */
    public static int getThumbnailResId(DefaultThumbnailType type) {
        if (type == null) {
            return R.drawable.move_thumbnail_noimage02_180;
        }

        switch (type) {
        case TV:
            return R.drawable.view_type_tv_no_image_large;
        default:
            return R.drawable.move_thumbnail_noimage02_180;
        }
    }

    /**
     * Same mapping as getThumbnailResId, but with a different pair of drawables.
     */
    public static int getDefaultThumbnailResId(DefaultThumbnailType type) {
        if (type == null) {
            return R.drawable.move_thumbnail_noimage02_76;
        }

        switch (type) {
        case TV:
            return R.drawable.view_type_tv_no_image_small;
        default:
            return R.drawable.move_thumbnail_noimage02_76;
        }
    }

    /**
     * Only a content type equal to "live-streaming" maps to TV. A null work, a null type or any
     * other value maps to VOD.
     */
    public static DefaultThumbnailType getDefaultThumbnailType(Work work) {
        if (work == null) {
            return DefaultThumbnailType.VOD;
        }

        if (WorkViewDetailInfo.ContentType.LIVE_STREAMING.toString().equals(work.contentType)) {
            return DefaultThumbnailType.TV;
        }

        return DefaultThumbnailType.VOD;
    }

    /**
     * 表示する形にDurationをフォーマットする。<br>
     * 時間数が1以上の場合：hh:mm:ss<br>
     * 時間数が0の場合： mm:ss<br>
     *
     * @param duration （秒）
     * @return フォーマットされたDuration文字列
     */
    public static String formatDuration(int duration) {
        // Zero gives an empty string, not "0:00".
        if (duration == 0) {
            return "";
        }
        // Example: 3725 s gives 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2 minutes and 5
        // seconds, so "1:02:05". Hours are not padded.
        if (duration >= SECONDS_PER_HOUR) {
            int hours = duration / SECONDS_PER_HOUR;
            int mins = (duration % SECONDS_PER_HOUR) / 60;
            int secs = (duration % SECONDS_PER_HOUR) % 60;
            return String.valueOf(hours) + ":" + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs);
        } else {
            // Example: 125 s gives 2 minutes and 5 seconds, so "2:05". Minutes are not padded;
            // seconds always have two digits.
            int mins = duration / 60;
            int secs = duration % 60;
            return String.valueOf(mins) + ":" + String.format("%02d", secs);
        }
    }

    /**
     * 配信時間を表示可能な形にフォーマットする。
     *
     * @param extra 日付部分の表示形式
     * @param showDuration trueなら終了時刻も付加する
     * @return フォーマットされた文字列。時刻が不正な場合はnull
     */

    public static String formatAiringTime(Context context, AiringExtra extra, long from, long until, boolean showDuration) {

        // A start or end time that is zero or negative yields null instead of a string.
        if (from <= 0 || until <= 0) {
            return null;
        }

        StringBuffer timeStr = new StringBuffer();

        DateTimeHelper helper = new DateTimeHelper(context, from);
        DateTimeHelper helperUntil = new DateTimeHelper(context, until);

        // Show year, month, day.
        if (extra == AiringExtra.YEAR_MONTH_DAY) {
            timeStr.append(helper.formatWithWeekday(true) + " ");
        }
        // Show month, day.
        else if (extra == AiringExtra.MONTH_DAY) {
            timeStr.append(helper.getDisplayText() + " ");
        }

        // Append start time of airing.
        timeStr.append(helper.formatDate(true));

        // With showDuration the result ends in "<start> - <end>". Without it, only the start time
        // follows any date prefix.
        if (showDuration) {
            timeStr.append(" - ");
            // Append end time of airing.
            timeStr.append(helperUntil.formatDate(true));
        }

        return timeStr.toString();
    }

    /**
     * contextがnullの場合は空文字列を返す。
     *
     * @param context
     * @param resId
     * @return
     */
    public static String getStringOrEmpty(Context context, int resId) {
        // Lets callers build labels without a Context, at the cost of an empty label.
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }

    /*
     *  閲覧数の文言を取得する。
     *  値が1の場合は単数形、それ以外は複数形の文言を使う。
     */
    public static String getViewScoreText(Context context, Work work) {
        // hasViewScore gates the lookup, then the first VIEW score decides. Only the exact string
        // "1" uses the singular form, so "0", "01" or "1000" use the plural.
        if (!hasViewScore(work)) return null;
        for (Score score : work.scores) {
            if (score != null && ScoreType.VIEW.toString().equals(score.type)) {
                String value = score.value;
                if ("1".equals(value)) {
                    return String.format(context.getString(R.string.view_score_singular),
                            formatNumber(value));
                } else {   // 1以外
                    return String.format(context.getString(R.string.view_score_plural),
                            formatNumber(value));
                }
            }
        }
        return null;
    }

    /*
     *  コメント数の文言を取得する。
     *  値が1の場合は単数形、それ以外は複数形の文言を使う。
     */
    public static String getCommentScoreText(Context context, Work work) {
        // Same scheme as getViewScoreText, but for the first COMMENT score and the comment
        // resources.
        if (!hasCommentScore(work)) return null;
        for (Score score : work.scores) {
            if (score != null && ScoreType.COMMENT.toString().equals(score.type)) {
                String value = score.value;
                if ("1".equals(value)) {
                    return String.format(context.getString(R.string.comment_score_singular),
                            formatNumber(value));
                } else {   // 1以外
                    return String.format(context.getString(R.string.comment_score_plural),
                            formatNumber(value));
                }
            }
        }
        return null;
    }

    public static String formatNumber(String strNumber) {
        // A parsed value is grouped by the default locale, e.g. "1234567" becomes "1,234,567" in
        // US English. Anything Long.parseLong rejects, including null, decimals or grouped text,
        // is returned unchanged.
        try {
            long number = Long.parseLong(strNumber);
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            return numberFormat.format(number);
        }
        catch (NumberFormatException e) {}
        return strNumber;
    }

    /**
     * Only the first VIEW score is checked, and it counts when its value is non-null, even if
     * empty. hasCommentScore instead requires a non-empty value.
     */
    public static boolean hasViewScore(Work work) {
        if (work.scores == null) return false;
        boolean value = false;
        for (Score score : work.scores) {
            if (score != null) {
                if (ScoreType.VIEW.toString().equals(score.type)) {
                    value = score.value != null;
                    break;
                }
            }
        }
        return value;
    }

    public static boolean hasCommentScore(Work work) {
        if (work.scores == null) return false;
        boolean value = false;
        for (Score score : work.scores) {
            if (score != null) {
                if (ScoreType.COMMENT.toString().equals(score.type)) {
                    value = !TextUtils.isEmpty(score.value);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * 配信中の時間・終了時刻を表示可能な形にフォーマットする。
     *
     */
    public static VodTimeInfo getAiringStatus(Context context, long from, long until, boolean showDuration) {
        // A start or end time that is zero or negative gives a not-airing result with -1 and empty
        // text.
        if (from <= 0 || until <= 0) {
            return new VodTimeInfo(false, -1, "");
        }

        long now = (new Date()).getTime();
        // Example: with the start ten minutes ahead, startCountDown lies five minutes in the past.
        // The second window applies, and the minutes until start come to 10.
        long startCountDown = from - WorkViewUtils.FIFTEEN_MINUTES_MS;
        if (now < startCountDown) {
            return new VodTimeInfo(false, -1,
                    WorkViewUtils.formatAiringTime(context,
                            WorkViewUtils.AiringExtra.MONTH_DAY,
                            from, until, showDuration));
        }
        // Within 15 minutes before the start: not airing, the remaining minutes are set, and the
        // time is shown without a date.
        if (startCountDown <= now && now < from) {
            return new VodTimeInfo(false, getMinutesUntil(from, now),
                    WorkViewUtils.formatAiringTime(context,
                            WorkViewUtils.AiringExtra.NONE, from, until, showDuration));
        }
        // Between start and end, the first flag is true and the minutes field is -1.
        if (from <= now && now < until) {
            return new VodTimeInfo(true, -1,
                    WorkViewUtils.formatAiringTime(context,
                            WorkViewUtils.AiringExtra.NONE, from, until, showDuration));
        }
        // After the end, the aired label comes first, then a space and the time text. With a null
        // Context the label is empty, so the text starts with a space.
        if (until <= now) {
            String airedStatus = getStringOrEmpty(context,
                    R.string.state_aired_text);
            airedStatus += " "
                    + WorkViewUtils.formatAiringTime(context,
                            WorkViewUtils.AiringExtra.NONE, from, until, showDuration);
            return new VodTimeInfo(false, -1, airedStatus);
        }

        return new VodTimeInfo(false, -1, "");
    }

    public static int getMinutesUntil(long target, long current) {
        // Rounds partial minutes up using float division: 90000 ms gives 1.5, returned as 2, and
        // 60000 ms gives exactly 1.
        return (int) Math.ceil((target - current) / (1000f * 60f));
    }
}

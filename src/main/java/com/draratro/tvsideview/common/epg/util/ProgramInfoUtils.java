/*
 * Time helpers for program airings, built around a broadcast day that starts at 04:00 local time.
 * selectAiring picks the next upcoming or running airing from a list, falls back to the latest
 * past one, and returns a copy. getProgressDescription places an airing in one of four phases
 * relative to now. Timestamps are UTC strings of the form yyyy-MM-ddTHH:mm:ssZ, parsed into dates
 * or epoch milliseconds.
 */
package com.draratro.tvsideview.common.epg.util;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ProgramInfoUtils {

    public enum ProgressDescription {
        BEFORE_SPECIFIED_BEFORE_DELTA,     // 指定時間前より以前
        IN_SPECIFIED_BEFORE_DELTA,         // 指定時間前の間
        STARTED,                           // 開始済
        FINISHED;                          // 終了
        public static ProgressDescription[] getAll() {
            return new ProgressDescription[] { BEFORE_SPECIFIED_BEFORE_DELTA, IN_SPECIFIED_BEFORE_DELTA, STARTED, FINISHED };
        }
    }

    // 放送日START時間を超えているかの判定。
    // startTimeBroadcastMillis: 判定したい時間のUNIX時間(ミリ秒)
    // 戻り値 true：指定された時間が時折放送日アレンジの開始時間より未来。
    // 戻り値 false：指定された時間が時折放送日アレンジの開始時間以前。
    public static boolean isBeforeDayStart(long startTimeBroadcastMillis) {
        // For example, at 13:00 on the 10th the boundary is 04:00 on the 10th, so 05:00 that day
        // gives true and 03:59 gives false.
        return getBroadcastDayStart().getTimeInMillis() < startTimeBroadcastMillis;
    }

    // 未来(または放送中)の枠を優先し、無ければ最も新しい過去の枠を返す。
    // 引数 onlyFutureAiring が false の場合、過去の枠は放送日の境界より後に終了するものに限る。
    public static ParceAiring selectAiring(final List<ParceAiring> allAirings, boolean onlyFutureAiring) {
        // A null list gives null. The future sentinel starts far ahead and the past one at the
        // epoch, so ordinary airings replace them, and because comparisons are strict, ties keep
        // the earliest listed. Null entries and entries whose start fails to parse are skipped.
        // Example: at 10:00, airings at 08:00–09:00 and 11:00 return a copy of the 11:00 one; with
        // only past airings at 05:00 and 08:00, both ending after 04:00, the 08:00 one wins.
        if (allAirings == null) {
            return null;
        }

        long futureAiringSelectedStartTime = parseTimeMillis("9999-01-01T00:00:00Z");
        long pastAiringSelectedStartTime = parseTimeMillis("1970-01-01T00:00:00Z");
        ParceAiring futureAiringCandidate = null;
        ParceAiring pastAiringCandidate = null;

        for(ParceAiring airing : allAirings) {
            if(airing==null) continue;

            long startTime = parseTimeMillis(airing.getStartTime());
            // Duration is in seconds; endTime is used only for the day-boundary test on past
            // airings.
            long endTime = startTime + airing.getDuration() * 1000; // UNIX時間(ミリ秒)
            if(startTime == -1) {
                continue;
            }

            if (!DateTimeUtils.isPastTime(airing.getStartTime(), airing.getDuration())) {
                // 未来 or 現在の枠
                if (startTime < futureAiringSelectedStartTime) {
                    futureAiringSelectedStartTime = startTime;
                    futureAiringCandidate = airing;
                }
            } else {
                // 過去の枠
                // 過去の枠に関しては原則「直前」の枠を選択したい。
                // つまり以下全ての条件を満たす枠を探す
                // １．過去である事(当然)
                // ２．これまでの過去枠候補①より未来寄りの枠である事
                // ３．放送日の境界より後に終了する枠である事（onlyFutureAiring が true の場合は不問）
                if(pastAiringSelectedStartTime < startTime) {
                    if(isBeforeDayStart(endTime) || onlyFutureAiring) {
                        pastAiringSelectedStartTime = startTime;
                        pastAiringCandidate = airing;
                    }
                }
            }
        }

        // 未来枠(無い場合は過去枠)のコピーを返却
        if(futureAiringCandidate!=null) {
            return copyAiring((futureAiringCandidate));
        }
        if(pastAiringCandidate!=null) {
            return copyAiring(pastAiringCandidate);
        }
        return null;
    }

    // 時折放送日アレンジにおける放送日の境界時間(Calendar)を返す
    //  放送年月日は、対象地域の時間で、深夜 4 時をまたぎ日が切り替えられる。
    public static Calendar getBroadcastDayStart() {
        // Example: at 02:30 on the 10th the boundary is 04:00 on the 9th; at 04:00 or later on the
        // 10th it is 04:00 on the 10th. Uses the device's default time zone.
        Calendar nowDate = Calendar.getInstance(TimeZone.getDefault()); // 端末のタイムゾーンの日付を取得
        Calendar toDate = (Calendar) nowDate.clone();
        toDate.set(Calendar.HOUR_OF_DAY, 0);
        toDate.set(Calendar.MINUTE, 0);
        toDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.MILLISECOND, 0);
        Calendar fromDate = (Calendar) nowDate.clone();
        fromDate.set(Calendar.HOUR_OF_DAY, 4);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        Calendar result = (Calendar) nowDate.clone();
        // 0:00 - 4:00 の間は一日前の日付とする
        if (toDate.getTimeInMillis() <= nowDate.getTimeInMillis() && nowDate.getTimeInMillis() < fromDate.getTimeInMillis()) {
            result.add(Calendar.DAY_OF_MONTH, -1);
        }
        // 時刻を 4:00:00.000 に設定
        result.set(Calendar.HOUR_OF_DAY, 4);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Carries start time, duration, channel id, channel name, signal and airing UUID over into a
     * new instance.
     */
    public static ParceAiring copyAiring(ParceAiring airing) {
        ParceAiring result = new ParceAiring(
                airing.getStartTime(), airing.getDuration(), airing.getChannelid(), airing.getChannelName(), airing.getSignal());
        result.setAiringUuid(airing.getAiringUuid());
        return result;
    }

    /**
     * Checks run from finished to furthest ahead and the first match wins, so the window check
     * that receives millisBefore is reached only when the airing is neither past nor running.
     */
    public static ProgressDescription getProgressDescription(String startTime, int duration, long millisBefore) {
        if (DateTimeUtils.isPastTime(startTime, duration)) {
            return ProgressDescription.FINISHED;
        }

        if (DateTimeUtils.isCurrentTime(startTime, duration)) {
            return ProgressDescription.STARTED;
        }

        if (DateTimeUtils.isCurrentTime(startTime, duration, millisBefore, 0L)) {
            return ProgressDescription.IN_SPECIFIED_BEFORE_DELTA;
        }

        return ProgressDescription.BEFORE_SPECIFIED_BEFORE_DELTA;
    }

    public static Date getStartDate(ParceAiring airing) {
        return parseDate(airing.getStartTime());
    }

    /**
     * Uses a fresh formatter on each call; the pattern reads a trailing literal Z and the zone is
     * forced to UTC. Returns null when parsing fails.
     */
    public static Date parseDate(final String dateString) {
        Date date = null;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            // Do nothing
        }
        return date;
    }

    /**
     * Same format as parseDate, but failure gives -1, which selectAiring tests for to skip an
     * airing.
     */
    public static long parseTimeMillis(final String dateString) {
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
        }
        return -1;
    }
}

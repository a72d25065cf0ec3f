/*
 * Builds the display strings of search results: date and time headers through DateTimeHelper,
 * titles with an h:mm duration, and season, episode and title lines from WorkInfo. All methods are
 * static and keep no state. The header methods share one shape: display text, a time range and an
 * optional tail, joined by single spaces.
 */
package app.search;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.csx.dradatec.gnproxy.SeriesInfo;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.WorkInfo;
import com.draratro.tvsideview.common.csx.dradatec.search.AiringSearchResult;
import com.draratro.tvsideview.common.util.DateTimeHelper;

import java.util.Date;

public class SearchTextFormatter {
    /**
     * The date arrives as a string here; the tail is added only when it is neither null nor empty.
     */
    public static String formatHeader(Context context, String date, int i, String tail) {
        StringBuffer stringBuffer = new StringBuffer();
        DateTimeHelper schedule_helper = new DateTimeHelper(context, date);
        stringBuffer.append(schedule_helper.getDisplayText());
        stringBuffer.append(" ");
        stringBuffer.append(schedule_helper.formatRange(true, i));
        if (!TextUtils.isEmpty(tail)) {
            stringBuffer.append(" ");
            stringBuffer.append(tail);
        }
        return stringBuffer.toString();
    }

    /**
     * Same layout as formatHeader, built from a Date instead of a string.
     */
    public static String formatDateHeader(Context context, Date date, int duration, String tail) {
        StringBuffer sb = new StringBuffer();
        DateTimeHelper helper = new DateTimeHelper(context, date);
        sb.append(helper.getDisplayText());
        sb.append(" ");
        sb.append(helper.formatRange(true, duration));
        if (!TextUtils.isEmpty(tail)) {
            sb.append(" ");
            sb.append(tail);
        }
        return sb.toString();
    }

    /**
     * A null item or context gives an empty string; otherwise the airing's start and duration make
     * a header with no tail.
     */
    public static String formatResult(Context context, AiringSearchResult item) {
        if (item == null || context == null) {
            return "";
        }
        return formatDateHeader(context, item.getStartDate(), item.getDuration(), null);
    }

    public static String joinWithSpace(String first, String second) {
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + " " + second;
    }

    public static String formatTitleAndDuration(String title, int durationSec) {
        String strFormatDuration = null;
        // A duration of zero or less counts as absent. Examples: ("News", 5400) gives "News
        // (1:30)", (null, 5400) gives "(1:30)", ("News", 0) gives "News", and (null, 0) gives "".
        if (durationSec > 0) {
            strFormatDuration = formatDuration(durationSec);
        }
        if (title == null && strFormatDuration == null) {
            return "";
        }
        if (title != null && strFormatDuration != null) {
            return title + " (" + strFormatDuration + ")";
        }
        if (title != null) {
            return title;
        }
        return strFormatDuration != null ? "(" + strFormatDuration + ")" : strFormatDuration;
    }

    public static String joinEpisodeInfo(String seasonFormat, int seasonNum, String episodeFormat, int episodeNum, String episodeTitle, String seriesName) {
        StringBuilder sbExtra = new StringBuilder();
        // A zero season or episode number drops that part.
        if (seasonFormat != null && seasonNum != 0) {
            sbExtra.append(String.format(seasonFormat, Integer.valueOf(seasonNum)));
        }
        if (episodeFormat != null && episodeNum != 0) {
            if (sbExtra.length() > 0) {
                sbExtra.append(" ");
            }
            sbExtra.append(String.format(episodeFormat, Integer.valueOf(episodeNum)));
        }
        // The episode title is added only when a series name exists. Example: ("S%d", 2, "E%d", 5,
        // "Pilot", "Show") gives "S2 E5 - Pilot". With nothing to add, the result is null rather
        // than an empty string.
        if (seriesName != null && episodeTitle != null) {
            if (sbExtra.length() > 0) {
                sbExtra.append(" - ");
            }
            sbExtra.append(episodeTitle);
        }
        return sbExtra.length() != 0 ? sbExtra.toString() : null;
    }

    public static String formatEpisodeTitle(String seasonFormat, String episodeFormat, WorkInfo workInfo) {
        String episodeTitle = workInfo.getName();
        String seriesName = workInfo.getSeriesInfo() != null ? workInfo.getSeriesInfo().getName() : null;
        int seasonNum = workInfo.getSeasonInfo() != null ? workInfo.getSeasonInfo().getSeasonNumber() : 0;
        // The episode string must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        int episodeNum = workInfo.getEpisode() != null ? Integer.parseInt(workInfo.getEpisode()) : 0;
        return joinEpisodeInfo(seasonFormat, seasonNum, episodeFormat, episodeNum, episodeTitle, seriesName);
    }

    final public static String formatProgramTitle(WorkInfo work) {
        String episodeTitle = work.getName();
        String seriesName = null;
        SeriesInfo seriesInfo = work.getSeriesInfo();
        if (seriesInfo != null) {
            seriesName = work.getSeriesInfo().getName();
        }
        // The series name wins over the work's own name when both exist.
        return lastNonNull(episodeTitle, seriesName);
    }

    public static String lastNonNull(String fallback, String preferred) {
        if (preferred != null) {
            return preferred;
        }
        return fallback;
    }

    /**
     * Like formatHeader without the display text, so the result begins with a space.
     */
    public static String formatSubheader(Context context, String date, int durationSec, String tail) {
        StringBuffer stringBuffer = new StringBuffer();
        DateTimeHelper schedule_helper = new DateTimeHelper(context, date);
        stringBuffer.append(" ");
        stringBuffer.append(schedule_helper.formatRange(true, durationSec));
        if (!TextUtils.isEmpty(tail)) {
            stringBuffer.append(" ");
            stringBuffer.append(tail);
        }
        return stringBuffer.toString();
    }

    /**
     * Left-pads with zeros up to length. Example: (5, 2) gives "05", and (123, 2) returns "123"
     * unchanged.
     */
    public static String padNumber(int number, int length) {
        String value = "" + number;
        int pad = length - value.length();
        if (pad <= 0) {
            return value;
        }
        StringBuffer stringBuffer = new StringBuffer(pad);
        stringBuffer.append('0');
        for (int i = 1; i < pad; i++) {
            stringBuffer.append('0');
        }
        return stringBuffer + value;
    }

    public static String formatDuration(int durationSec) {
        // Hours are never padded and seconds are dropped. Example: 5400 gives "1:30", and 3725 is
        // 1 h plus 125 s, so it gives "1:02".
        return padNumber(durationSec / 3600, 1) + ":" + padNumber((durationSec % 3600) / 60, 2);
    }
}

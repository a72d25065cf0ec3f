/*
 * Classifies how a scheduled time range overlaps recording items that the application's feature
 * manager supplies. An item's start is parsed from its getTitle() text, and its duration is
 * treated as seconds and scaled to milliseconds, so every comparison is in epoch milliseconds.
 * findRecording looks for an exact match of start and duration, and hasRecording wraps it. Three
 * finders collect an OverlapResult for each item whose overlap is not NONE. One filters by the URI
 * part before "&srvName="; the other two filter by device type 2 and a service id.
 */
package com.draratro.tvsideview.common.recording;

import app.recording.RecordingItem;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordingUtils {

    /**
     * SimpleDateFormat is not thread-safe, so parseDateToMillis synchronizes on this shared
     * instance.
     */
    private static final SimpleDateFormat DATE_FORMAT  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public enum TimeOverlapState {
        NONE,
        EQUAL,   //重複
        PORTION, //一部重複
        INCLUDE; //inclusion
    }

    /**
     * EQUAL is tested before INCLUDE because equal ranges also pass the containment test. Ranges
     * that only touch are NONE. Examples: 10–20 against 0–30 is INCLUDE, against 20–30 is NONE,
     * and against 15–30 is PORTION. 0–30 against 10–20 is also PORTION, because only the first
     * range inside the second counts as INCLUDE.
     */
    public static TimeOverlapState getTimeOverlapState(long startTime, long endTime, long recoveryStartTime, long recoveryEndTime) {
        if (startTime == recoveryStartTime && endTime == recoveryEndTime) {
            return TimeOverlapState.EQUAL;
        } else if (recoveryStartTime <= startTime && endTime <= recoveryEndTime) {
            return TimeOverlapState.INCLUDE;
        } else if (endTime <= recoveryStartTime || recoveryEndTime <= startTime) {
            return TimeOverlapState.NONE;
        }
        return TimeOverlapState.PORTION;
    }

    public static TimeOverlapState getOverlapWith(long scheduledStartTime, long scheduledDuration,
            RecordingItem program) {
        // scheduledDuration is in milliseconds, while the item's duration is scaled from seconds;
        // 1800 becomes 1,800,000.
        final long scheduledEndTime = scheduledStartTime + scheduledDuration;
        final long existingProgramStartTime = parseDateToMillis(program.getTitle());
        final long existingProgramEndTime = existingProgramStartTime + (program.getDuration() * 1000);
        return getTimeOverlapState(scheduledStartTime, scheduledEndTime, existingProgramStartTime,
                existingProgramEndTime);
    }

    /**
     * 開始時刻とdurationが厳密に一致している録画を探す
     */
    public static RecordingItem findRecording(Context context, String uri, long reservedStartTime, long reservedDuration) {
        // A null or empty uri returns null without reading any item.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        ArrayList<RecordingItem> gets = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager().getAllChannels();
        for (RecordingItem item : gets) {
            if (item.matchesUri(uri)) {
                long getStartTime = parseDateToMillis(item.getTitle());
                // Both start and duration must be exactly equal in milliseconds.
                if (reservedStartTime == getStartTime && reservedDuration == (item.getDuration() * 1000)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static List<OverlapResult> findOverlappingByService(Context context, String uri, long reservedStartTime, long reservedDuration) {
        List<OverlapResult> overalps = new ArrayList<OverlapResult>();
        ArrayList<RecordingItem> gets = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager().getAllChannels();

        // Only the part before the first "&srvName=" is compared. For example, "a&srvName=x" and
        // "a&srvName=y" match on "a", and a uri without the separator is compared whole.
        String originServiceId[] = uri.split("&srvName=");

        for (RecordingItem item : gets) {
            String getUri = item.getUri();
            // Items with no URI are skipped.
            if (getUri == null) {
                continue;
            }
            String getServiceId[] = getUri.split("&srvName=");

            if (originServiceId.length > 0 && originServiceId[0].equals(getServiceId[0])) {
                TimeOverlapState state = getOverlapWith(reservedStartTime, reservedDuration, item);
                if (TimeOverlapState.NONE != state) {
                    OverlapResult result = new OverlapResult();
                    result.program = item;
                    result.overlapState = state;
                    overalps.add(result);
                }
            }
        }

        return overalps;
    }

    public static List<OverlapResult> findOverlappingRecordings(Context context, int refType, long reservedStartTime, long reservedDuration) {
        List<OverlapResult> overalps = new ArrayList<OverlapResult>();

        // Reads getAllChannels; findOverlappingReservations uses the same filter on
        // getRecordedChannels.
        ArrayList<RecordingItem> gets = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager().getAllChannels();
        for (RecordingItem item : gets) {
            // Keeps only items whose device type is 2 and whose service id equals refType.
            if (2 != item.getDeviceType() || refType != item.getServiceId()) {
                continue;
            }
            TimeOverlapState state = getOverlapWith(reservedStartTime, reservedDuration, item);
            if (TimeOverlapState.NONE != state) {
                OverlapResult result = new OverlapResult();
                result.program = item;
                result.overlapState = state;
                overalps.add(result);
            }
        }

        return overalps;
    }

    public static List<OverlapResult> findOverlappingReservations(Context context, int refType, long reservedStartTime, long reservedDuration) {
        List<OverlapResult> overalps = new ArrayList<OverlapResult>();

        ArrayList<RecordingItem> gets = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager().getRecordedChannels();
        for (RecordingItem item : gets) {
            if (2 != item.getDeviceType() || refType != item.getServiceId()) {
                continue;
            }
            TimeOverlapState state = getOverlapWith(reservedStartTime, reservedDuration, item);
            if (TimeOverlapState.NONE != state) {
                OverlapResult result = new OverlapResult();
                result.program = item;
                result.overlapState = state;
                overalps.add(result);
            }
        }

        return overalps;
    }

    /**
     * A ParseException yields 0, so the item is compared as starting at the epoch.
     */
    private static long parseDateToMillis(String strDate) {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(strDate).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 番組重複情報クラス
     */
    public static class OverlapResult {
        /**
         * Mutable holder that the finders fill with the item and how it overlaps the requested
         * range.
         */
        public TimeOverlapState overlapState;
        public RecordingItem program;
    }

    /**
     * True only when findRecording finds an exact start-and-duration match for the uri.
     */
    public static boolean hasRecording(Context context, String uri, long reservedStartTime, long reservedDuration) {
        return (findRecording(context, uri, reservedStartTime, reservedDuration) != null) ? true : false;
    }

}

/*
 * Works out the reservation status of a program slot from locally stored reservations. The
 * instance from getInstance builds a ChannelIndex from both reservation lists and rebuilds it
 * whenever the timer URI changes. A query runs from the index to a ChannelGroup for one channel
 * key, then to a TitleGroup per uuid, then to a ScheduleEntry. Bit flags are ORed on the way back
 * up, and resolveStatus picks one status by precedence.
 */
package app.recording.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import app.recording.RecordingItem;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.data.reservation.ReservationStatusType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReservationStatusResolver {
    public static final String TAG = "i";
    public ChannelIndex index;
    public final Context context;
    public static ReservationStatusResolver instance = null;

    public static final int FLAG_NONE      = 0;
    public static final int FLAG_ACTIVE    = 1;
    public static final int FLAG_REMINDER  = 2;
    public static final int FLAG_WHOLE     = 8;
    public static final int FLAG_PART      = 4;
    public static final int FLAG_RECORDING = 16;

    /**
     * SimpleDateFormat is not thread-safe, so parseTime locks on it around each parse.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Builds the service-based key as type name, dot, service id; serviceId 101 with tag "bs"
     * gives "bs.101".
     */
    public final String buildKey(int serviceId, String tag) {
        return tag + "." + String.valueOf(serviceId);
    }

    /**
     * Makes stored and queried URIs comparable. Two 4k8k scheme names are rewritten to their s3
     * forms, and for isdbt, isdbbs or isdbcs URIs everything from "&srvName" on is cut, so
     * "tv:isdbt?x&srvName=A" becomes "tv:isdbt?x". The rewrite runs first, and the rewritten names
     * contain none of those three markers, so their srvName part stays unless isdbt also appears.
     */
    public final String normalizeUri(String input) {
        if (input == null) {
            return null;
        } else {
            String output = input.replaceAll("tv:isdbbs4k8k", "tv:isdbs3bs").replaceAll("tv:isdbcs4k8k", "tv:isdbs3cs");
            if ((output.contains("isdbt") || output.contains("isdbbs") || output.contains("isdbcs")) && output.contains("&srvName")) {
                output = output.substring(0, output.indexOf("&srvName"));
            }
            return output;

        }
    }

    /**
     * Returns 0 when the text cannot be parsed, placing such an entry at the epoch.
     */
    public final long parseTime(String timeString) {
        synchronized (DATE_FORMAT) {
            try {
                return DATE_FORMAT.parse(timeString).getTime();
            } catch (ParseException exception) {
                return 0;
            }
        }
    }

    /**
     * Builds the index once, then watches the exact timer URI (notifyForDescendants is false);
     * each change rebuilds the index on the main thread.
     */
    public ReservationStatusResolver(Context contextObject) {
        context = contextObject;
        rebuildIndex();
        ContentResolver resolver = context.getContentResolver();
        ContentObserver observer = new ContentObserver(new Handler(context.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                rebuildIndex();
            }
        };
        resolver.registerContentObserver(RecDataContentProvider.TIMER_URI, false, observer);
    }

    /**
     * Only the first context passed is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized ReservationStatusResolver getInstance(Context contextObject) {
        if (instance == null) {
            instance = new ReservationStatusResolver(contextObject);
        }
        return instance;
    }

    /**
     * Converts the duration to an end time, so the query span is startMs to startMs + durationMs.
     */
    public synchronized ReservationStatusType getReservationStatus(String channelId, int serviceId, String typeName, long startMs, long durationMs) {
        long endMs = startMs + durationMs;
        return index.resolveStatus(channelId, serviceId, typeName, startMs, endMs);
    }


    /**
     * Builds a complete new index and then swaps the reference under the same lock as
     * getReservationStatus, so a query never sees a partly filled index.
     */
    public final synchronized void rebuildIndex() {
        TvSideViewApplication container = (TvSideViewApplication) context.getApplicationContext();
        RecordingFacade facade = container.getFeatureManager();
        ArrayList<RecordingItem> programsList = facade.getAllChannels();
        ArrayList<RecordingItem> recordedList = facade.getRecordedChannels();
        index = new ChannelIndex(programsList, recordedList);
    }



    /**
     * Maps channel keys to groups; non-omakase and omakase reservations land in the same map.
     */
    public class ChannelIndex {

        public final Map<String, ChannelGroup> groups;

        public ChannelIndex(List<RecordingItem> programs, List<RecordingItem> recorded) {
            groups = new TreeMap<String, ChannelGroup>();
            if (programs != null) {
                for (RecordingItem item : programs) {
                    addEntry(item);
                }
            }
            if (recorded != null) {
                for (RecordingItem item : recorded) {
                    addEntry(item);
                }
            }
            // Sorting after all entries are added gives each TitleGroup the start-time order that
            // its span merging depends on.
            sortGroups();
        }

        public final void addEntry(RecordingItem item) {
            if (item == null) {
                return;
            }

            String key;

            // Type 2 entries are keyed by service id and channel type, type 0 entries by their URI
            switch (item.getDeviceType()) {
                case 2:
                    key = buildKey(item.getServiceId(), ChannelTypeMapper.toTypeName(item.getCategory()));
                    break;
                case 0:
                    key = normalizeUri(item.getUri());
                    break;
                default:
                    return;
            }

            // Skips items whose key is null or empty, such as a type 0 item without a URI.
            if (TextUtils.isEmpty(key)) {
                return;
            }

            ChannelGroup group;

            if (groups.containsKey(key)) {
                group = groups.get(key);
            } else {
                group = new ChannelGroup();
            }
            group.addEntry(item);
            groups.put(key, group);
        }

        /**
         * Checks the normalized URI key first and the service key second, ORs their flags, then
         * returns the highest status in the order RECORDING, WHOLE, PART, REMINDER, OMAKASE, NONE;
         * for example, ACTIVE plus PART (5) gives PART.
         */
        public ReservationStatusType resolveStatus(String uri, int serviceId, String typeName, long startMs, long endMs) {

            int flags = 0;

            String normalizedUri = normalizeUri(uri);
            if (normalizedUri != null && groups.containsKey(normalizedUri)) {
                flags = groups.get(normalizedUri).resolveFlags(startMs, endMs);
            }
            // Returning here skips the service key lookup once the URI key already reports
            // recording.
            if ((flags & FLAG_RECORDING) == FLAG_RECORDING) {
                return ReservationStatusType.RECORDING;
            }

            String key = ReservationStatusResolver.this.buildKey(serviceId, typeName);
            if (groups.containsKey(key)) {
                flags |= groups.get(key).resolveFlags(startMs, endMs);
            }
            if ((flags & FLAG_RECORDING) == FLAG_RECORDING) {
                return ReservationStatusType.RECORDING;
            }
            if ((flags & FLAG_WHOLE) == FLAG_WHOLE) {
                return ReservationStatusType.WHOLE;
            }
            if ((flags & FLAG_PART) == FLAG_PART) {
                return ReservationStatusType.PART;
            }
            if ((flags & FLAG_REMINDER) == FLAG_REMINDER) {
                return ReservationStatusType.REMINDER;
            }
            if ((flags & FLAG_ACTIVE) == FLAG_ACTIVE) {
                return ReservationStatusType.OMAKASE;
            }
            return ReservationStatusType.NONE;
        }

        public final void sortGroups() {
            for (String key : groups.keySet()) {
                groups.get(key).sortTitles();
            }
        }
    }

    /**
     * Groups a channel's entries by item uuid; the TreeMap needs that uuid to be non-null.
     */
    public class ChannelGroup {

        public final Map<String,TitleGroup> titles;

        public ChannelGroup() {
            titles = new TreeMap<String,TitleGroup>();
        }

        public void addEntry(RecordingItem item) {
            if (item == null) {
                return;
            }
            String title_uuid = item.getUuid();

            TitleGroup titleGroup;
            if (titles.containsKey(title_uuid)) {
                titleGroup = titles.get(title_uuid);
            } else {
                titleGroup = new TitleGroup();
            }
            titleGroup.addEntry(item);
            titles.put(title_uuid, titleGroup);
        }

        /**
         * ORs the flags of every uuid group, and as soon as one reports recording it returns only
         * FLAG_RECORDING, ignoring the rest.
         */
        public int resolveFlags(long startMs, long endMs) {
            int flags = 0;
            for (String title : titles.keySet()) {
                TitleGroup matchedTitle = titles.get(title);
                flags = flags | matchedTitle.resolveFlags(startMs, endMs);
                if ((flags & FLAG_RECORDING) == FLAG_RECORDING) {
                    return FLAG_RECORDING;
                }
            }
            return flags;
        }

        public void sortTitles() {
            for (String title : titles.keySet()) {
                titles.get(title).sortEntries();
            }
        }
    }

    /**
     * Holds one uuid's entries; resolveFlags assumes sortEntries has run, so that entries come in
     * start-time order.
     */
    public class TitleGroup {

        public final List<ScheduleEntry> entries;
        public final ReservationStatusResolver.ScheduleEntryComparator comparator;

        public TitleGroup() {
            entries = new ArrayList<ScheduleEntry>();
            comparator = new ReservationStatusResolver.ScheduleEntryComparator();
        }

        public void addEntry(RecordingItem item) {
            entries.add(new ScheduleEntry(item));
        }

        /**
         * Reminders add their flag only if they start within the query span, end excluded. Other
         * entries that do not overlap the span are skipped, and touching ends count as outside.
         * Omakase entries add ACTIVE, and an entry covering the whole query adds WHOLE. The
         * remaining entries are merged into a running span, which adds WHOLE once it covers the
         * query and PART otherwise.
         */
        public int resolveFlags(long startMs, long endMs) {
            int flags = 0;
            long latestStart = Long.MAX_VALUE;
            long latestEnd = 0;

            for (ScheduleEntry schedule : entries) {

                if (schedule.getType().equals("reminder")) {
                    if (schedule.getStartTime() >= startMs && schedule.getStartTime() < endMs) {
                        flags |= FLAG_REMINDER;
                    }
                    continue;
                }

                boolean outsideTimeRange = endMs <= schedule.getStartTime() || schedule.getEndTime() <= startMs;
                if (outsideTimeRange) {
                    continue;
                }

                long currentTime = new Date().getTime();

                // This tests whether now falls inside the queried span, not inside the entry.
                boolean isCurrentlyScheduled = startMs <= currentTime && currentTime <= endMs;

                // A live recording ends the scan at once and discards the flags collected so far.
                if (schedule.isRecording() && isCurrentlyScheduled) {
                    return FLAG_RECORDING;
                }

                if (schedule.isReserved()) {
                    flags |= FLAG_ACTIVE;
                    continue;
                }

                boolean fullyContained = schedule.getStartTime() <= startMs && endMs <= schedule.getEndTime();
                if (fullyContained) {
                    flags |= FLAG_WHOLE;
                    continue;
                }

                // An entry starting after the current span ends leaves a gap, so it starts a new span.
                if (latestStart > schedule.getStartTime() || latestEnd < schedule.getStartTime()) {
                    latestStart = schedule.getStartTime();
                }
                if (latestEnd < schedule.getEndTime()) {
                    latestEnd = schedule.getEndTime();
                }

                // Example in minutes for a query of 0 to 60, with sorted entries -10 to 30 and 30
                // to 70. The first entry sets the span to -10 to 30, which does not cover the
                // query, so it adds PART. The second starts at the span's end, not after it, so
                // the span grows to -10 to 70 and adds WHOLE, and resolveStatus reports WHOLE.
                boolean isCoveredByEntries = latestStart <= startMs && endMs <= latestEnd;
                if (isCoveredByEntries) {
                    flags |= FLAG_WHOLE;
                    continue;
                }
                flags |= FLAG_PART;
            }
            return flags;
        }

        public void sortEntries() {
            Collections.sort(entries, comparator);
        }
    }

    /**
     * Snapshot of one item with times in ms; isReserved reports the item's omakase flag, and
     * isRecording reports whether its recording status equals "recording".
     */
    public class ScheduleEntry {

        public final long startTime;
        public final long endTime;
        public final boolean recording;
        public final boolean isRecordingNow;
        public final String type;

        public ScheduleEntry(RecordingItem item) {

            recording      = item.isOmakase();
            isRecordingNow = item.getRecordingStatus().equals("recording");
            type           = item.getType();

            long actualStart = parseTime(item.getTitle());

            // Reminders start at the next full minute
            if ("reminder".equals(type)) {
                // At 12 s past the minute, r is 12 and 48 s are added; exactly on the minute,
                // nothing changes.
                long r = (actualStart / 1000) % 60;
                if (r > 0) {
                    actualStart += (60 - r) * 1000;
                }
            }
            startTime = actualStart;
            // The duration is scaled by 1000, so 1800 gives an end 1800000 ms after the start.
            endTime   = startTime + item.getDuration() * 1000;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getType() {
            return type;
        }

        public boolean isRecording() {
            return isRecordingNow;
        }

        public boolean isReserved() {
            return recording;
        }
    }

    /**
     * Orders by start time, then by end time, both ascending; identical spans compare as 0.
     */
    public class ScheduleEntryComparator implements Comparator<ReservationStatusResolver.ScheduleEntry> {

        @Override
        public int compare(ReservationStatusResolver.ScheduleEntry a, ReservationStatusResolver.ScheduleEntry b) {

            if (a.getStartTime() < b.getStartTime()) {
                return -1;
            }
            if (a.getStartTime() > b.getStartTime()) {
                return 1;
            }
            if (a.getEndTime() < b.getEndTime()) {
                return -1;
            }
            if (a.getEndTime() > b.getEndTime()) {
                return 1;
            }
            return 0;
        }
    }
}

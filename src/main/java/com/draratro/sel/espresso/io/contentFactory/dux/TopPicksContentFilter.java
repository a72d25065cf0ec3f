/*
 * Holds list filters and sorting for top-picks content, each changing the given list in place
 * through its iterator. Time checks measure against referenceNowTime when it was supplied at
 * construction and the system clock otherwise, so a caller can pin the moment. The tempTrendsItem
 * methods work on raw downloaded items, while the Trend methods work on items wrapping EPG Program
 * data; subclasses such as PrimeTimeFilter replace filter with their own rule.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.model.Trend;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopPicksContentFilter {


    /**
     * Fixed "now" for every time comparison; null means each call reads the current clock.
     */
    public Calendar referenceNowTime = null;

    public TopPicksContentFilter() {

    }

    public TopPicksContentFilter(Calendar referenceTime) {
        referenceNowTime = referenceTime;
    }

    /**
     * Null lists are ignored; otherwise only ended items are removed.
     */
    public void filter(List<Processor.tempTrendsItem> trendItems)
    {
        if (trendItems == null) {
            return;
        }
        removeEndedContent(trendItems);
    }


    public void removeEndedContent(List<Processor.tempTrendsItem> trendItems) {
        Iterator<Processor.tempTrendsItem> iter = trendItems.iterator();
        long referenceTime;
        if (referenceNowTime != null) {
            referenceTime = referenceNowTime.getTimeInMillis();
        } else {
            referenceTime = System.currentTimeMillis();
        }
        while (iter.hasNext()) {

            Processor.tempTrendsItem tempTrendsItem = iter.next();
            long trendEnd = Long.valueOf(tempTrendsItem.trends_endtime);
            // An item ending exactly at the reference time is kept; only strictly earlier ends are
            // dropped.
            if (trendEnd < referenceTime) {
                iter.remove();
            }
        }
    }

    public void removeOutOfRangeContentTrends(List<Trend<?>> trendItems, long endTime) {
        Iterator<Trend<?>> iter = trendItems.iterator();
        long referenceTime;
        if (referenceNowTime != null) {
            referenceTime = referenceNowTime.getTimeInMillis();
        } else {
            referenceTime = System.currentTimeMillis();
        }
        while (iter.hasNext()) {

            Trend<?> tempTrendsItem = iter.next();
            // Only Program data with at least one airing can be kept; any other trend is removed.
            boolean isEpgRelated = tempTrendsItem.data() instanceof Program;
            Program program = isEpgRelated ? (Program) tempTrendsItem.data() : null;
            if (program != null && program.airings() != null && program.airings().size() != 0) {
                long trendEnd = program.airings().get(0).endTime();
                long trendStart = program.airings().get(0).startTime();
                // Keeps items whose first airing overlaps the span from the reference time up to
                // endTime: with now 10:00 and endTime 10:30, a 9:00–9:59 airing and a 10:30 start
                // are removed, while 10:15–11:00 stays.
                if (trendEnd < referenceTime || trendStart >= endTime) {
                    iter.remove();
                }
            } else {
                // no airing for the trend, remove it
                iter.remove();
            }
        }
    }

    public void filterForUI(List<Trend<?>> trendItems, Context context, Calendar calendar, int minutes)
    {
        if (trendItems == null) {
            return;
        }
        // Moves the caller's Calendar forward, so that object keeps the new time after the call;
        // 30 minutes from 10:00 gives a 10:30 cut-off.
        calendar.add(Calendar.MINUTE, minutes);
        long nextHalfHourEpoch = calendar.getTimeInMillis();
        removeOutOfRangeContentTrends(trendItems, nextHalfHourEpoch);
    }

    public void removeChannelDuplicates(List<Processor.tempTrendsItem> trendItems) {
        Map<String, Processor.tempTrendsItem> channelMap = new HashMap<String, Processor.tempTrendsItem>();
        Iterator<Processor.tempTrendsItem> iter = trendItems.iterator();
        while (iter.hasNext()) {
            Processor.tempTrendsItem tempTrendsItem = iter.next();
            // The key is the channel id text followed by the signal text; the first item for each
            // key in list order is kept, so sorting by start time beforehand keeps the earliest
            // airing per channel.
            String key = tempTrendsItem.trends_vod_detail_json.trends_channelID + tempTrendsItem.trends_vod_detail_json.trends_signal;
            if (channelMap.containsKey(key)) {
                iter.remove();
            } else {
                channelMap.put(key, tempTrendsItem);
            }
        }
        channelMap.clear();
    }

    public void removeChannelDuplicatesTrends(List<Trend<?>> trendItems) {
        Map<String, Trend<?>> channelMap = new HashMap<String, Trend<?>>();
        Iterator<Trend<?>> iter = trendItems.iterator();
        while (iter.hasNext()) {
            Trend<?> tempTrendsItem = iter.next();
            if (tempTrendsItem.data() instanceof Program) {
                String key = ((Program) tempTrendsItem.data()).data().getString("trends_channelID");
                // Programs without a channel id, and trends whose data is not a Program, are never
                // removed here.
                if (key == null) {
                    continue;
                }
                if (channelMap.containsKey(key)) {
                    iter.remove();
                } else {
                    channelMap.put(key, tempTrendsItem);
                }
            }
        }
        channelMap.clear();
    }

    public final Comparator<Processor.tempTrendsItem> mTrendItemsComparator = new Comparator<Processor.tempTrendsItem>() {
        @Override
        public int compare(Processor.tempTrendsItem lhs, Processor.tempTrendsItem rhs) {
            // Orders by ascending start time; Collections.sort is stable, so items with equal
            // starts keep their relative order.
            return Long.compare(lhs.trends_starttime, rhs.trends_starttime);
        }
    };

    public void applyStartTimeSorting(List<Processor.tempTrendsItem> trendItems) {
        Collections.sort(trendItems, mTrendItemsComparator);

    }
}

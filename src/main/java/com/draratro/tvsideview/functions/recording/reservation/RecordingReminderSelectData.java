/*
 * Turns a list of EPG airings into a serializable list of rows ordered by start time. Each row
 * holds the title, subtitle, channel name, start and end times, and a ProgramDetailDataHolder
 * built from the same airing. buildRecordingReminderSelectData fills each holder, including a
 * ParceAiring from toParceAiring, sorts the rows and wraps them. Callers then read rows by
 * position with getRAiringData and count them with Size.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordingReminderSelectData implements Serializable
{

    /**
     * Immutable row for one airing; every field is set once in the constructor.
     */
    public static class RecordingReminderSelectAiringData implements Serializable
    {
        private final String mTitle;

        private final String mSubTitle;

        private final String mChannel;

        private final long mStartTime;

        private final long mEndTime;

        private final ProgramDetailDataHolder mHolder;

        public RecordingReminderSelectAiringData(final String title, final String subTitle, final String channel, final long startTime,
                final long endTime, final ProgramDetailDataHolder holder) {

            mTitle = title;
            mSubTitle = subTitle;
            mChannel = channel;
            mStartTime = startTime;
            mEndTime = endTime;
            mHolder = holder;

        }

        public String getChannel() {

            return mChannel;
        }

        public long getEndTime() {

            return mEndTime;
        }

        public ProgramDetailDataHolder getProgramDetailDataHolder() {

            return mHolder;
        }

        public long getStartTime() {

            return mStartTime;
        }

        public String getSubTitle() {

            return mSubTitle;
        }

        public String getTitle() {

            return mTitle;
        }
    }

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show through here.
     */
    private List<RecordingReminderSelectAiringData> mAiringList;

    public List<RecordingReminderSelectAiringData> getRAiringData() {
        return mAiringList;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to Size() - 1.
     */
    public RecordingReminderSelectAiringData getRAiringData(final int pos) {

        return mAiringList.get(pos);
    }

    public RecordingReminderSelectData(final List<RecordingReminderSelectAiringData> list) {

        mAiringList = list;
    }

    public static ParceAiring toParceAiring(final Airing airing)
    {
        String startDt = DateTimeUtils.convertToCsxDateFormat(airing.startTime());
        // duration in seconds
        long duration = (airing.endTime() - airing.startTime()) / 1000;
        // The millisecond span is cast to int seconds; e.g. start 0 and end 1,800,000 give 1800.
        // The ParceAiring also keeps the airing id as its UUID.
        ParceAiring parceAiring = new ParceAiring(startDt, (int) duration, airing.channel().id(), airing.channel().name(), null);
        parceAiring.setAiringUuid(airing.id());
        return parceAiring;
    }

    public static RecordingReminderSelectData buildRecordingReminderSelectData(final List<Airing> list) {

        // A null input gives null rather than an empty result, while an empty list gives an
        // instance with no rows.
        if (list == null)
            return null;

        List<RecordingReminderSelectAiringData> datalist = new ArrayList<RecordingReminderSelectAiringData>();

        for (Airing airing : list) {
            final Program program = airing.Program();
            ProgramDetailDataHolder holder = new ProgramDetailDataHolder(airing.id(), program.title(), program.subtitle());
            holder.airing = toParceAiring(airing);
            // The season id is read from the program's extra data under this key and stored on the
            // holder.
            holder.seasonId = program.data().getString("trends_season_id");
            datalist.add(new RecordingReminderSelectAiringData(program.title(), program.subtitle(), airing.channel().name(), airing
                    .startTime(), airing.endTime(), holder));

        }

        // Sorts by start time, earliest first; Collections.sort is stable, so airings with the
        // same start keep their input order.
        Collections.sort(datalist, new Comparator<RecordingReminderSelectAiringData>() {
            @Override
            public int compare(final RecordingReminderSelectAiringData data1, final RecordingReminderSelectAiringData data2) {

                long diff = data1.getStartTime() - data2.getStartTime();
                // Reduces the long difference to its sign instead of casting it to int, which
                // could drop high bits and flip the order for far-apart times.
                return diff > 0 ? 1 : (diff == 0) ? 0 : -1;
            }
        });

        return new RecordingReminderSelectData(datalist);
    }

    public int Size() {
        return mAiringList.size();
    }

}

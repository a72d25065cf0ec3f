/*
 * Describes a program query as channel ids plus a UTC start time and a duration in seconds, with
 * optional signals, country info and a priority set through chained setters. The end time is
 * derived from start and duration, and a lazily built string key is the identity ProgramCsxDao
 * uses for cancelling and caching.
 */
package com.draratro.txp.data.program;

import com.draratro.txp.data.epg.GnCountryInfo;

import java.util.List;

/**
 * Parameter to cover the period of utc time for corresponding channels.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProgramDaoRequest {

    private String uniqueKey = null;
    private String[] mChannelIds;
    private long durationSec;
    private long utcStartTimeInMillis;
    private GnCountryInfo gnCountry;
    private String[] signals;
    private int priority;

    public ProgramDaoRequest(List<String> channelIds, long utcStartTimeInMillis, long durationSec) {
        // The list is copied into an array, so later changes to the caller's list do not alter the
        // request or its key.
        mChannelIds = channelIds.toArray(new String[channelIds.size()]);
        this.utcStartTimeInMillis = utcStartTimeInMillis;
        this.durationSec = durationSec;
        priority = 5;
    }

    public final String[] getChannelIds() {
        return mChannelIds;
    }

    public final long getUtcStarTimeInMillis() {
        return utcStartTimeInMillis;
    }

    public final long getUtcEndTimeInMillis() {
        // Example: start 1,000,000 ms and duration 3600 s give 1,000,000 + 3,600,000 = 4,600,000
        // ms.
        return utcStartTimeInMillis + durationSec * 1000;
    }

    public final long getDurationSec() {
        return durationSec;
    }

    public ProgramDaoRequest setGnCountryInfo(GnCountryInfo gnCountryInfo) {
        gnCountry = gnCountryInfo;
        return this;
    }

    public ProgramDaoRequest addSignals(List<String> signalList) {
        // A null or empty list leaves the current signals unchanged, which stay null unless set
        // earlier.
        if (signalList != null && signalList.size() > 0) {
            signals = signalList.toArray(new String[signalList.size()]);
        }
        return this;
    }

    public final String[] getSignals() {
        return signals;
    }

    public final GnCountryInfo getGnCountryInfo() {
        return gnCountry;
    }

    public ProgramDaoRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Key built from the channel ids and the start time, computed once.
     */
    public String getUniqueKey() {
        // Built once and kept, since the channel ids and start time are never reassigned after
        // construction.
        if (uniqueKey == null) {
            uniqueKey = createKey();
        }

        return uniqueKey;
    }

    private String createKey() {
        StringBuilder keyBuilder = new StringBuilder();

        // The start time follows every channel id: ids "a" and "b" with start 500 give "a500b500".
        // Duration and signals are not part of it, so requests differing only in those share one
        // key.
        for (String channelId : mChannelIds) {
            keyBuilder.append(channelId);
            keyBuilder.append(utcStartTimeInMillis);
        }

        return keyBuilder.toString();
    }
}

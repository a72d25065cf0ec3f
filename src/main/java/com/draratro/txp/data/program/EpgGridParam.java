/*
 * Converts a ProgramDaoRequest into the string parameters of a program download: the UTC start in
 * milliseconds is formatted by CsxDateConverter, and the duration in seconds becomes a decimal
 * string (3600 gives "3600"). The channel id and signal arrays are passed through as references,
 * not copied.
 */
package com.draratro.txp.data.program;

import com.draratro.txp.util.CsxDateConverter;

class EpgGridParam {
    private String mStartTime;
    private String mDuration;
    private String[] mChannelIds;
    private String[] mChannelSignals;

    /**
     * Private, so every instance comes from create.
     */
    private EpgGridParam(String[] channelIds, String[] channelSignals, String startTime, String duration) {
        mStartTime = startTime;
        mDuration = duration;
        mChannelIds = channelIds;
        mChannelSignals = channelSignals;
    }

    public static EpgGridParam create(ProgramDaoRequest programDaoRequest) {

        String[] channelIds = programDaoRequest.getChannelIds();
        String[] channelSignals = programDaoRequest.getSignals();
        String startTime = CsxDateConverter.toStringTime(programDaoRequest.getUtcStarTimeInMillis());
        String duration = String.valueOf(programDaoRequest.getDurationSec());

        return new EpgGridParam(channelIds, channelSignals, startTime, duration);

    }

    public String[] getChannelIds() {
        return mChannelIds;
    }

    public String[] getChannelSignals() {
        return mChannelSignals;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getStartTime() {
        return mStartTime;
    }

}

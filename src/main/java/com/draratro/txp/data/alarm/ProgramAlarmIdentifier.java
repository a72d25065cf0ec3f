/*
 * Mutable holder of a channel id, channel signal, start time and duration, whose getters and
 * setters read and write the public fields directly without any checks.
 */
package com.draratro.txp.data.alarm;

public class ProgramAlarmIdentifier {

    public String mChannelId;

    public String mChannelSignal;

    /**
     * Value in milliseconds, read by getDuration and written by setDuration, whose names omit the
     * unit.
     */
    public long mDurationInMillis;

    /**
     * Milliseconds, passed through getStartTime and setStartTime with no unit conversion.
     */
    public long mStartTimeInMillis;

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelSignal() {
        return mChannelSignal;
    }

    public long getDuration() {
        return mDurationInMillis;
    }

    public long getStartTime() {
        return mStartTimeInMillis;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setChannelSignal(String channelSignal) {
        mChannelSignal = channelSignal;
    }

    public void setDuration(long durationInMillis) {
        mDurationInMillis = durationInMillis;
    }

    public void setStartTime(long startTimeInMillis) {
        mStartTimeInMillis = startTimeInMillis;
    }
}

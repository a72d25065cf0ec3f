package com.draratro.tvsideview.common.remoteaccess;

/**
 * A flag with the time it holds until, as GetDTCPStatus reports it (registered, expire info).
 */
public class TimestampedFlag {
    public final boolean enabled;
    public final long timestampMillis;

    public TimestampedFlag(boolean enabled, long timestampMillis) {
        this.enabled = enabled;
        this.timestampMillis = timestampMillis;
    }
}

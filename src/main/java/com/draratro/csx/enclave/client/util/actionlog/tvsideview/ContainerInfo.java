/*
 * Holds a log container's timestamp and its time zone's raw offset. The allowed range of each
 * value is declared by @Restriction on its getter; the setters themselves accept any value,
 * including null.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class ContainerInfo {

    private Long timeStamp = null;
    private Integer timeZoneRawOffset = null;

    private static final long TIME_STAMP_MAX = Long.MAX_VALUE;
    /**
     * A minimum of 0 means the restriction rejects negative timestamps, while the maximum is
     * simply the largest long.
     */
    private static final long TIME_STAMP_MIN = 0L;

    /**
     * Offset bounds in milliseconds: 50400000 is +14 hours and -43200000 is -12 hours.
     */
    private static final int TIME_ZONE_RAW_OFFSET_MAX = 50400000;
    private static final int TIME_ZONE_RAW_OFFSET_MIN = -43200000;

    @Restriction(max = TIME_STAMP_MAX, min = TIME_STAMP_MIN)
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Restriction(max = TIME_ZONE_RAW_OFFSET_MAX, min = TIME_ZONE_RAW_OFFSET_MIN)
    public Integer getTimeZoneRawOffset() {
        return timeZoneRawOffset;
    }

    public void setTimeZoneRawOffset(Integer timeZoneRawOffset) {
        this.timeZoneRawOffset = timeZoneRawOffset;
    }

}

package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

/**
 * ScheduleListRange structure.
 */
public class ScheduleListRange
{
    /** start index */
    public Integer stIdx;

    /** count */
    public Integer cnt;
}

package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

/**
 * AddScheduleRequest structure.
 */
public class AddScheduleRequest
{
    /** schedule type */
    public String type;

    /** program URI */
    public String uri;

    /** schedule program title */
    public String title;

    /** start date/time of the schedule */
    public String startDateTime;

    /** duration of the schedule (seconds) */
    public Integer durationSec;

    /** Repeat cycle */
    public String repeatType;

    /** Quality */
    public String quality;

    /** event ID */
    public String eventId;
}

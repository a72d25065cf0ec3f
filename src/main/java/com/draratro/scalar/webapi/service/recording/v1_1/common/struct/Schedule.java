package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

/**
 * Schedule structure.
 */
public class Schedule
{
    /** schedule ID */
    public String id;

    /** schedule type */
    public String type;

    /** program URI */
    public String uri;

    /** program title */
    public String title;

    /** channel name */
    public String channelName;

    /** start date/time of the schedule */
    public String startDateTime;

    /** duration of the schedule (seconds) */
    public Integer durationSec;

    /** Repeat cycle */
    public String repeatType;

    /** Overlap status */
    public String overlapStatus;

    /** Recording status */
    public String recordingStatus;

    /** Quality */
    public String quality;

    /** event ID */
    public String eventId;
}

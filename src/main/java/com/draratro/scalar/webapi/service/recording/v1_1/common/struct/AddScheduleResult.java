package com.draratro.scalar.webapi.service.recording.v1_1.common.struct;

/**
 * AddScheduleResult structure.
 */
public class AddScheduleResult
{
    /** Schedule annotation data */
    public Integer annotation;
}

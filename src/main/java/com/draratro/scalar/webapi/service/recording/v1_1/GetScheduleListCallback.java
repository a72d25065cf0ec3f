package com.draratro.scalar.webapi.service.recording.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule;

/**
 * GetScheduleListCallback is a callback object for GetScheduleList API result.
 */
public interface GetScheduleListCallback extends CallbackHandler
{
    /**
     * GetScheduleList API result callback handler.
     *
     * @param schedules the GetScheduleList API result.
     */
    public void returnCb(Schedule[] schedules);
}

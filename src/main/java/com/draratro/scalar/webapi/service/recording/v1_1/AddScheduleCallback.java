package com.draratro.scalar.webapi.service.recording.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleResult;

/**
 * AddScheduleCallback is a callback object for AddSchedule API result.
 */
public interface AddScheduleCallback extends CallbackHandler
{
    /**
     * AddSchedule API result callback handler.
     *
     * @param result the AddSchedule API result.
     */
    public void returnCb(AddScheduleResult result);
}

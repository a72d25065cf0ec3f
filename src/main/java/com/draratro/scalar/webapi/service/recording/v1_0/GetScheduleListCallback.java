package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule;

/** Callback receiving the list of recording schedules. */
public interface GetScheduleListCallback extends CallbackHandler {

    /**
     * Receives full Schedule entries, whose repeatType is required rather than defaulted.
     */
    void returnCb(Schedule[] schedules);

}

package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult;

/** Callback receiving the result of adding a recording schedule. */
public interface AddScheduleCallback extends CallbackHandler {

    /**
     * Receives the add outcome as an AddScheduleResult, whose annotation defaults to 0.
     */
    void returnCb(AddScheduleResult annotation);

}

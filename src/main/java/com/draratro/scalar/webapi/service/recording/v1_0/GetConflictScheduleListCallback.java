package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule;

/** Callback receiving the list of conflicting schedules. */
public interface GetConflictScheduleListCallback extends CallbackHandler {

    /**
     * Receives ConflictSchedule entries, whose fields are all required except repeatType.
     */
    void returnCb(ConflictSchedule[] schedules);

}

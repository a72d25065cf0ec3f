/*
 * Defines the handler that receives schedule history as a ScheduleHistory array through its single
 * returnCb method, extending CallbackHandler.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory;

/** Callback receiving the schedule history list. */
public interface GetHistoryListCallback extends CallbackHandler {

    void returnCb(ScheduleHistory[] history);

}

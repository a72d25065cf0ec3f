package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

/** Callback invoked when a recording schedule has been deleted. */
public interface DeleteScheduleCallback extends CallbackHandler {

    /**
     * Takes no arguments, so a deletion reports completion without any result data.
     */
    void returnCb();

}

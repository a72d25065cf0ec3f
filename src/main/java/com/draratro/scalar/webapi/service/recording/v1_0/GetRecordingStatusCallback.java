/*
 * Defines the handler that receives the current recording state as a RecordingStatus through its
 * single returnCb method.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus;

/** Callback receiving the current recording status. */
public interface GetRecordingStatusCallback extends CallbackHandler {

    void returnCb(RecordingStatus recordingStatus);

}

/*
 * Completion callback extending CallbackHandler; returnCb delivers an ExternalInput array, each
 * entry holding uri, title, connection, label and icon.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalInput;

public interface GetCurrentExternalInputsStatusCallback extends CallbackHandler {
    void returnCb(ExternalInput[] externalInputs);
}

/*
 * Completion callback extending CallbackHandler; returnCb is a no-argument signal with no result.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetPlayContentCallback extends CallbackHandler {
    void returnCb();
}

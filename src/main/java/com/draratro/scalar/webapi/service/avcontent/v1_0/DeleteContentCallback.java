/*
 * Completion callback extending CallbackHandler; returnCb carries no result value.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface DeleteContentCallback extends CallbackHandler {
    void returnCb();
}

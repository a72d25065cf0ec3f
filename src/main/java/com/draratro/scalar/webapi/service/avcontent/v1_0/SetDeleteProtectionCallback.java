/*
 * Completion callback extending CallbackHandler; its returnCb takes no arguments and returns
 * nothing.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetDeleteProtectionCallback extends CallbackHandler {
    void returnCb();
}

/*
 * Completion callback extending CallbackHandler; returnCb carries no data, only the fact of
 * completion.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetTvContentVisibilityCallback extends CallbackHandler {
    void returnCb();
}

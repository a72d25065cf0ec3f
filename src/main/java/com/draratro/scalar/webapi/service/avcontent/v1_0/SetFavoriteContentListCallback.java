/*
 * Completion callback extending CallbackHandler; returnCb signals completion without passing any
 * value.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetFavoriteContentListCallback extends CallbackHandler {
    void returnCb();
}

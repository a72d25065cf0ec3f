/*
 * Completion callback extending CallbackHandler; returnCb delivers its result as an array of
 * Content entries.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Content;

public interface GetContentListCallback extends CallbackHandler {
    void returnCb(Content[] contentList);
}

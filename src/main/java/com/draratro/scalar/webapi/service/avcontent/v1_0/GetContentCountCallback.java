/*
 * Completion callback extending CallbackHandler; returnCb hands over one decoded ContentCount, a
 * wrapper around a single count.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentCount;

public interface GetContentCountCallback extends CallbackHandler {
    void returnCb(ContentCount output);
}

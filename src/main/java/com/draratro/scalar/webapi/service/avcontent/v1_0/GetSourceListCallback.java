/*
 * Completion callback extending CallbackHandler; returnCb delivers an array of ContentSource
 * entries, each wrapping one source string.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentSource;

public interface GetSourceListCallback extends CallbackHandler {
    void returnCb(ContentSource[] sourceList);
}

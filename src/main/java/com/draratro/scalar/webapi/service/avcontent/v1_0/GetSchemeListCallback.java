/*
 * Completion callback extending CallbackHandler; returnCb delivers an array of ContentScheme
 * entries, each wrapping one scheme string.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme;

public interface GetSchemeListCallback extends CallbackHandler {
    void returnCb(ContentScheme[] schemeList);
}

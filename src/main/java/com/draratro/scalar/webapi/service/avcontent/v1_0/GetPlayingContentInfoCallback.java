/*
 * Completion callback extending CallbackHandler; returnCb delivers a single PlayingContentInfo
 * object rather than an array, unlike the list callbacks.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfo;

public interface GetPlayingContentInfoCallback extends CallbackHandler {
    void returnCb(PlayingContentInfo output);
}

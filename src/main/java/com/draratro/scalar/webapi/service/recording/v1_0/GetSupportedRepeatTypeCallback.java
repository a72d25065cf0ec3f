package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

/** Callback receiving the supported repeat types. */
public interface GetSupportedRepeatTypeCallback extends CallbackHandler {

    /**
     * Supported repeat types arrive as plain strings, the same form the repeatType fields use.
     */
    void returnCb(String[] repeatType);

}

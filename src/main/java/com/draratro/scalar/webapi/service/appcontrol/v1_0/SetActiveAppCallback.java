/*
 * Callback with a no-argument returnCb, signalling completion without any result.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetActiveAppCallback extends CallbackHandler
{
    void returnCb();
}

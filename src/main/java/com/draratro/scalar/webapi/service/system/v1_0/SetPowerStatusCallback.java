package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

/**
 * SetPowerStatusCallback is a callback object for SetPowerStatus API result.
 */
public interface SetPowerStatusCallback extends CallbackHandler
{
    /**
     * SetPowerStatus API result callback handler.
     */
    public void returnCb();
}

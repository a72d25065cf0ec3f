package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatus;

/**
 * GetPowerStatusCallback is a callback object for GetPowerStatus API result.
 */
public interface GetPowerStatusCallback extends CallbackHandler
{
    /**
     * GetPowerStatus API result callback handler.
     *
     * @param powerStatus the GetPowerStatus API result.
     */
    public void returnCb(PowerStatus powerStatus);
}

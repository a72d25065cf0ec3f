package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.WolMode;

/**
 * GetWolModeCallback is a callback object for GetWolMode API result.
 */
public interface GetWolModeCallback extends CallbackHandler
{
    /**
     * GetWolMode API result callback handler.
     *
     * @param wolMode the GetWolMode API result.
     */
    public void returnCb(WolMode wolMode);
}

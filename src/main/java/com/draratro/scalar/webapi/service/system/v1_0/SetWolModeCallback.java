package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

/**
 * SetWolModeCallback is a callback object for SetWolMode API result.
 */
public interface SetWolModeCallback extends CallbackHandler
{
    /**
     * SetWolMode API result callback handler.
     */
    public void returnCb();
}

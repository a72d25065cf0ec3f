/*
 * Callback with one no-argument returnCb, so no result value is passed.
 */
package com.draratro.scalar.webapi.service.accesscontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface ActRegisterCallback extends CallbackHandler
{
    void returnCb();
}

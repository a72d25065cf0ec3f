/*
 * Callback whose returnCb takes no arguments, so no result is delivered.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetTextFormCallback extends CallbackHandler
{
    void returnCb();
}

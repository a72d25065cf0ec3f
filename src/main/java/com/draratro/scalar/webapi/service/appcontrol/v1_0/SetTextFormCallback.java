/*
 * Callback whose returnCb reports a single int named total.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SetTextFormCallback extends CallbackHandler
{
    void returnCb(int total);
}

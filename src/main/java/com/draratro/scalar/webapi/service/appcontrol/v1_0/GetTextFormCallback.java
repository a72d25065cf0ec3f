/*
 * Callback whose returnCb delivers the result as a plain String.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface GetTextFormCallback extends CallbackHandler
{
    void returnCb(String text);
}

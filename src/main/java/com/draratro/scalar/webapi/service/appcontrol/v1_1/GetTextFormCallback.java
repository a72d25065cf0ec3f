/*
 * Callback whose single returnCb delivers its result wrapped in a TextForm object.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.TextForm;

public interface GetTextFormCallback extends CallbackHandler
{
    void returnCb(TextForm textForm);
}

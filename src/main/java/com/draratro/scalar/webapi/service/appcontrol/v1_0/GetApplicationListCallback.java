/*
 * Callback whose single returnCb receives its result as an array of Application objects.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.Application;

public interface GetApplicationListCallback extends CallbackHandler
{
    void returnCb(Application[] list);
}

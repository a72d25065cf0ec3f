/*
 * Callback whose single returnCb delivers its result as an array of ApplicationStatusList objects.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.ApplicationStatusList;

public interface GetApplicationStatusListCallback extends CallbackHandler
{
    void returnCb(ApplicationStatusList[] statusList);
}

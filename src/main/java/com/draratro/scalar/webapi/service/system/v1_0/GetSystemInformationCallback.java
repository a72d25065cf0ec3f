package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemInformation;

/**
 * GetSystemInformationCallback is a callback object for GetSystemInformation API result.
 */
public interface GetSystemInformationCallback extends CallbackHandler
{
    /**
     * GetSystemInformation API result callback handler.
     *
     * @param systemInformation the GetSystemInformation API result.
     */
    public void returnCb(SystemInformation systemInformation);
}

package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;

/**
 * GetInterfaceInformationCallback is a callback object for GetInterfaceInformation API result.
 */
public interface GetInterfaceInformationCallback extends CallbackHandler
{
    /**
     * GetInterfaceInformation API result callback handler.
     *
     * @param interfaceInformation the GetInterfaceInformation API result.
     */
    public void returnCb(InterfaceInformation interfaceInformation);
}

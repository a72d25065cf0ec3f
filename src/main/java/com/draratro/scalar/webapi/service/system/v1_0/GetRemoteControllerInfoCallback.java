package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.RemoteControllerBasicInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.RemoteControllerCommand;

/**
 * GetRemoteControllerInfoCallback is a callback object for GetRemoteControllerInfo API result.
 */
public interface GetRemoteControllerInfoCallback extends CallbackHandler
{
    /**
     * GetRemoteControllerInfo API result callback handler.
     *
     * @param basicInfo the GetRemoteControllerInfo API result.
     * @param commandInfo the GetRemoteControllerInfo API result.
     */
    public void returnCb(RemoteControllerBasicInfo basicInfo, RemoteControllerCommand[] commandInfo);
}

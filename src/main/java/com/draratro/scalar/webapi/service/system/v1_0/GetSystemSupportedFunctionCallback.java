package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFunction;

/**
 * GetSystemSupportedFunctionCallback is a callback object for GetSystemSupportedFunction API result.
 */
public interface GetSystemSupportedFunctionCallback extends CallbackHandler
{
    /**
     * GetSystemSupportedFunction API result callback handler.
     *
     * @param systemSupportedFunction the GetSystemSupportedFunction API result.
     */
    public void returnCb(SystemSupportedFunction[] systemSupportedFunction);
}

/*
 * Callback for notifications from requestToNotifySystemInformation, delivering the parsed
 * SystemInfo.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

public interface RequestToNotifySystemInformation$SystemInfoListener extends BaseListener{
    void onNotified(SystemInfo systemInfo);
}

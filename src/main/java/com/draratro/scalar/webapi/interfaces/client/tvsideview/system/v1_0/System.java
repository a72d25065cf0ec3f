/*
 * Version 1.0 system client interface that merges eight service interfaces: reading interface,
 * system, remote-controller and supported-function information, and getting and setting both the
 * power status and the Wol mode. Because it is named System, code in this package that means
 * java.lang.System must use the fully qualified name.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.system.v1_0;

import com.draratro.scalar.webapi.service.system.v1_0.GetInterfaceInformation;
import com.draratro.scalar.webapi.service.system.v1_0.GetPowerStatus;
import com.draratro.scalar.webapi.service.system.v1_0.GetRemoteControllerInfo;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemInformation;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemSupportedFunction;
import com.draratro.scalar.webapi.service.system.v1_0.GetWolMode;
import com.draratro.scalar.webapi.service.system.v1_0.SetPowerStatus;
import com.draratro.scalar.webapi.service.system.v1_0.SetWolMode;

public interface System extends GetInterfaceInformation, GetPowerStatus, GetRemoteControllerInfo,
        GetSystemInformation, GetSystemSupportedFunction, GetWolMode, SetPowerStatus, SetWolMode {
}

/*
 * Version 1.0 application-control client interface that merges six service interfaces: listing
 * applications and their status, getting and setting text forms, setting the active app and
 * setting a Csx user account.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.v1_0;

import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationList;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationStatusList;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetTextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetActiveApp;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetCsxUserAccount;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetTextForm;

public interface AppControl extends GetApplicationList, GetApplicationStatusList, GetTextForm,
        SetActiveApp, SetCsxUserAccount, SetTextForm {
}

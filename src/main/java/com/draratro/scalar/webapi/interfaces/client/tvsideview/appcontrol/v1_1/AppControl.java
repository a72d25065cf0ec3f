/*
 * Version 1.1 application-control client interface, limited to getting and setting text forms.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.appcontrol.v1_1;

import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetTextForm;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.SetTextForm;

public interface AppControl extends GetTextForm, SetTextForm {
}

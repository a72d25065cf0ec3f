package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.AppDetail;

/**
 * The setActiveApp API of the appcontrol service, version 1.0.
 */
public interface SetActiveApp extends Service
{
  public abstract int setActiveApp(AppDetail data, SetActiveAppCallback callback);
}

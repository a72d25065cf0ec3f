package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The getTextForm API of the appcontrol service, version 1.0.
 */
public interface GetTextForm extends Service
{
  public abstract int getTextForm(GetTextFormCallback callback);
}

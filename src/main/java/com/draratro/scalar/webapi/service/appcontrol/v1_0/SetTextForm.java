package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;

/**
 * The setTextForm API of the appcontrol service, version 1.0.
 */
public interface SetTextForm extends Service
{
  public abstract int setTextForm(String data, SetTextFormCallback callback);
}

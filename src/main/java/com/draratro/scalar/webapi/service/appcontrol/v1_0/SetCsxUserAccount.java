package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.CsxUserAccount;

/**
 * The setCsxUserAccount API of the appcontrol service, version 1.0.
 */
public interface SetCsxUserAccount extends Service
{
  public abstract int setCsxUserAccount(CsxUserAccount data, SetCsxUserAccountCallback callback);
}

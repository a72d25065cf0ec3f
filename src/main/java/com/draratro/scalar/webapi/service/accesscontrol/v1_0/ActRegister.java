/*
 * Declares the single accesscontrol call that registers a client with its info and capability list
 * and reports through an ActRegisterCallback.
 */
package com.draratro.scalar.webapi.service.accesscontrol.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.Capability;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.ClientInfo;

/**
 * The actRegister API of the accesscontrol service, version 1.0.
 */
public interface ActRegister extends Service
{
  public abstract int actRegister(ClientInfo clientInfo, Capability[] capability, ActRegisterCallback callback);
}

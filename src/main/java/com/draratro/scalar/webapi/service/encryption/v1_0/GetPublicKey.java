/*
 * Declares a service whose one method takes only a callback and returns an int.
 */
package com.draratro.scalar.webapi.service.encryption.v1_0;

import com.draratro.mexi.webapi.Service;

public interface GetPublicKey extends Service
{
  public abstract int getPublicKey(GetPublicKeyCallback paramGetPublicKeyCallback);
}

/*
 * Package-private base that pins each subclass to version "1.0", one timeout value, the System
 * service and its System_v1_0 version class.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

abstract class AbstractSystemApi
  extends AbstractApi {
  public AbstractSystemApi(ScalarCore paramScalarCore)
    throws NoSuchServiceException {
    super(paramScalarCore);
  }

  protected final String version() {
    return "1.0";
  }

  /**
   * Not final, so a subclass may return its own timeout.
   */
  protected int timeout() {
    return 10000;
  }

  // Fully qualified so it does not resolve to java.lang.System
  protected final Class<?> serviceClass() {
    return com.draratro.scalar.webapi.client.api.system.System.class;
  }

  protected final Class<?> versionServiceClass() {
    return System_v1_0.class;
  }
}

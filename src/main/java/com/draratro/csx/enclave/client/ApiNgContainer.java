/*
 * Registry of IClientApiNg implementations that also records an EnclaveWrapperNg.ApiType for each
 * interface, kept in a second map beside the inherited class map.
 */
package com.draratro.csx.enclave.client;

import java.util.HashMap;

public class ApiNgContainer extends ApiContainerBase<IClientApiNg> {

  private final HashMap<Class<?>, EnclaveWrapperNg.ApiType> apiTypeMap = new HashMap<Class<?>, EnclaveWrapperNg.ApiType>();

  public ApiNgContainer() {
  }

  public <T extends IClientApiNg> EnclaveWrapperNg.ApiType getApiType(Class<T> interfaceClass) {
    return apiTypeMap.get(interfaceClass);
  }

  public <T extends IClientApiNg, S extends T> void registerImplementation(EnclaveWrapperNg.ApiType apiType, Class<T> interfaceClass, Class<S> implClass) throws InvalidApiRegistrationException {
    // The base registration runs first, so a rejected class throws before any ApiType is stored;
    // the inherited clear empties only the class map, not apiTypeMap.
    super.registerImplementation(interfaceClass, implClass);
    apiTypeMap.put(interfaceClass, apiType);
  }

}

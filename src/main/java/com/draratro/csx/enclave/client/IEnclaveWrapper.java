/*
 * Declares a client contract that runs enclave components by command with JSON or raw-string
 * arguments, handles setup and registration, reports name and version, and supplies an
 * IEnclaveWrapperNg through exchangeWrapperNg.
 */
package com.draratro.csx.enclave.client;

import org.json.JSONObject;

public interface IEnclaveWrapper
{

    public int execComponent(String command, JSONObject args, JSONObject[] returnValue);

    public int execComponentByJsonString(String command, String args, String[] returnValue);

    public String getEnclaveName();

    public String getEnclaveVersion();

    public int init(Object commandObject);

    public <T extends IClientApi> T getApi(Class<T> interfaceClass);

    
    public int exit();

  
    public int setApiKey(String apikey);
   
    public int registerApplication();
    
    public boolean isInit();

    public IEnclaveWrapperNg exchangeWrapperNg();

  
}

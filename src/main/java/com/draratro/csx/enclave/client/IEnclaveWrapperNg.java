package com.draratro.csx.enclave.client;

import com.draratro.csx.enclave.client.webclient.IWebClient;

import org.json.JSONObject;

/**
 * A wrapper of one enclave of the native cloud client, built on IClientApiNg. Methods return
 * 0 on success and an error code otherwise.
 */
public interface IEnclaveWrapperNg
{

    public int init(JSONObject config, Object commandObject);

    public boolean isInit();

    public int exit();

    public int setApiKey(String apikey);

    public int registerApplication();

    public int getEnclaveInfo(JSONObject[] enclaveInfo);

    public <T extends IClientApiNg> T getApi(Class<T> interfaceClass);

    public IWebClient getWebClient();

    public int execServerApi(String method, String path, JSONObject request, JSONObject[] response);

    public int execServerApi(ServerRequest request, ServerResponse response);

}

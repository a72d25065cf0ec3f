/*
 * Callback that runs a command from headers and JSON arguments, returning an int code and placing
 * its reply in results.
 */
package com.draratro.csx.enclave.client.entity.interaction;

import com.draratro.csx.enclave.client.IClientApi;

import java.util.Map;

import org.json.JSONObject;

public interface IEntityCommandExecutor extends IClientApi {
  public int exec(Map<String, String> headers, JSONObject args, JSONObject[] results);
}

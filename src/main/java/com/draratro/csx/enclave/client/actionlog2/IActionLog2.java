/*
 * Declares the action-log client API: adding single entries as text or JSON, switching upload on
 * or off, and uploading single entries or batches, each with an int result code.
 */
package com.draratro.csx.enclave.client.actionlog2;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IActionLog2 extends IClientApi {

  int addActionLog(String actionLog);

  int addActionLogByJsonObject(JSONObject actionLog);

  int disableUpload();

  int enableUpload();

  int upload();

  int uploadActionLog(String[] actionLogs);

  int uploadActionLogByJsonArray(JSONArray actionLogs);

}

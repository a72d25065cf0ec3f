package com.draratro.csx.enclave.client.actionlog;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * Status codes are ints. In ActionLogNg, both uploadActionLog methods return an error for null or
 * empty input without calling native code.
 */
public interface IActionLogNg extends IClientApiNg {

  /**
   * Adds an action log.
   */
  int addActionLog(String actionLog);

  /**
   * Adds an action log given as a JSON object.
   */
  int addActionLogByJsonObject(org.json.JSONObject actionLog);

  /**
   * Disables upload.
   */
  int disableUpload();

  /**
   * Enables upload.
   */
  int enableUpload();

  /**
   * Uploads action logs.
   */
  int upload();

  /**
   * Uploads the given action logs.
   */
  int uploadActionLog(String[] actionLogArray);

  /**
   * Uploads the given action logs as a JSON array.
   */
  int uploadActionLogByJsonArray(org.json.JSONArray actionLogArray);
}

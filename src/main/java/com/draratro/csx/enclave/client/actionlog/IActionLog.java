package com.draratro.csx.enclave.client.actionlog;

import com.draratro.csx.enclave.client.IClientApi;

/**
 * Methods return an int status. The two addActionLog overloads differ only by the leading name
 * space argument.
 */
public interface IActionLog extends IClientApi {

  /**
   * Adds an action log.
   */
  int addActionLog(String serviceNameSpace, String serviceName, String params[]);

  /**
   * Adds an action log without a name space.
   */
  int addActionLog(String serviceName, String params[]);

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
}

/*
 * Wraps a native action-log object, held as a raw address, and forwards each call to the static
 * native methods of IActionLog2ModuleJNI along with this wrapper. JSON inputs become text through
 * toString before they cross into native code. Null or empty batches get a fixed code back before
 * any native call is made. delete frees the native object once, and only when this wrapper owns
 * it.
 */
package com.draratro.csx.enclave.client.actionlog2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionLog2 implements IActionLog2 {
  /**
   * True while this wrapper must free the native object; delete clears it before the free, so the
   * free happens once.
   */
  protected boolean swigCMemOwn;
  /**
   * Address of the native object; 0 means there is none, either because none was given or because
   * delete has run.
   */
  private long swigCPtr;

  public ActionLog2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ActionLog2 obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public int addActionLog(String actionLog) {
    return IActionLog2ModuleJNI.ActionLog2_addActionLog(swigCPtr, this, actionLog);
  }

  @Override
  public int addActionLogByJsonObject(JSONObject actionLog) {
    final String actionLogText;
    // A null object is passed to native code as a null string instead of failing on toString.
    actionLogText = ((actionLog != null) ? actionLog.toString() : null);

    return IActionLog2ModuleJNI.ActionLog2_addActionLogByJsonObject(swigCPtr, this, actionLogText);
  }

  /**
   * Synchronized so that an explicit delete and finalize running together cannot free the same
   * object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IActionLog2ModuleJNI.delete_ActionLog2(swigCPtr);
      }
      // Zeroed even when the object is not owned, so every later call on this wrapper passes 0 to
      // native code.
      swigCPtr = 0;
    }
  }

  @Override
  public int disableUpload() {
    return IActionLog2ModuleJNI.ActionLog2_disableUpload(swigCPtr, this);
  }

  @Override
  public int enableUpload() {
    return IActionLog2ModuleJNI.ActionLog2_enableUpload(swigCPtr, this);
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int upload() {
    return IActionLog2ModuleJNI.ActionLog2_upload(swigCPtr, this);
  }

  @Override
  public int uploadActionLog(String[] actionLogs) {
    // Null or zero-length input returns the fixed code below without reaching native code;
    // uploadActionLogByJsonArray uses the same code for the same case.
    if ((actionLogs == null) || (actionLogs.length == 0)) {
      return 201392389;
    }


    return IActionLog2ModuleJNI.ActionLog2_uploadActionLog(swigCPtr, this, actionLogs);
  }

  @Override
  public int uploadActionLogByJsonArray(JSONArray actionLogs) {
    if ((actionLogs == null) || (actionLogs.length() == 0)) {
      return 201392389;
    }

    final String actionLogsText;
    actionLogsText = actionLogs.toString();

    return IActionLog2ModuleJNI.ActionLog2_uploadActionLogByJsonArray(swigCPtr, this, actionLogsText);
  }
}

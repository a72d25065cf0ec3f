/*
 * Wraps a native action-log handle and forwards each call to IActionLogNgModuleJNI, returning its
 * int code. JSON arguments are turned into text with toString before the call. The two
 * batch-upload methods handle a null or empty batch themselves and never reach native code in that
 * case. delete frees an owned native object once, and finalize calls delete.
 */
package com.draratro.csx.enclave.client.actionlog;

public class ActionLogNg implements IActionLogNg {
  private long                 swigCPtr;
  protected boolean            swigCMemOwn;

  public ActionLogNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ActionLogNg obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public int addActionLog(String actionLog) {
    return IActionLogNgModuleJNI.ActionLogNg_addActionLog(swigCPtr, this, actionLog);
  }

  @Override
  public int addActionLogByJsonObject(org.json.JSONObject actionLog) {
    // A null object goes to native code as a null string instead of causing an exception.
    String __actionLogJsonStr = (actionLog != null) ? actionLog.toString() : null;
    return IActionLogNgModuleJNI.ActionLogNg_addActionLogByJsonObject(swigCPtr, this, __actionLogJsonStr);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IActionLogNgModuleJNI.delete_ActionLogNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int disableUpload() {
    return IActionLogNgModuleJNI.ActionLogNg_disableUpload(swigCPtr, this);
  }

  @Override
  public int enableUpload() {
    return IActionLogNgModuleJNI.ActionLogNg_enableUpload(swigCPtr, this);
  }

  @Override
  public int upload() {
    return IActionLogNgModuleJNI.ActionLogNg_upload(swigCPtr, this);
  }

  @Override
  public int uploadActionLog(String[] actionLogArray) {
    // Error code for a null or empty argument.
    if (actionLogArray == null || actionLogArray.length == 0) {
      return 201392389;
    }

    return IActionLogNgModuleJNI.ActionLogNg_uploadActionLog(swigCPtr, this, actionLogArray);
  }

  @Override
  public int uploadActionLogByJsonArray(org.json.JSONArray actionLogArray) {
    // Error code for a null or empty argument.
    if (actionLogArray == null || actionLogArray.length() == 0) {
      return 201392389;
    }

    // The array is converted only after the check, so the length test runs on the JSONArray
    // itself; toString gives compact JSON text, for example [{"a":1}].
    String __actionLogArrayJsonStr = actionLogArray.toString();

    return IActionLogNgModuleJNI.ActionLogNg_uploadActionLogByJsonArray(swigCPtr, this, __actionLogArrayJsonStr);
  }

}

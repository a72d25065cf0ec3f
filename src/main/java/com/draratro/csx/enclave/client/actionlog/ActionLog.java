/*
 * Wraps a native action-log object by handle and forwards adding entries, switching upload on or
 * off and uploading to IActionLogModuleJNI, returning its int codes. delete frees an owned native
 * object at most once, and finalize calls delete.
 */
package com.draratro.csx.enclave.client.actionlog;

public class ActionLog implements IActionLog {
  private long                 swigCPtr;
  protected boolean            swigCMemOwn;

  public ActionLog(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ActionLog obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IActionLogModuleJNI.delete_ActionLog(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public int addActionLog(String service, String function, String[] params) {
    // With a function name, this call goes to the first native overload; the two-argument form
    // below goes to the second.
    return IActionLogModuleJNI.ActionLog_addActionLog__SWIG_0(swigCPtr, this, service, function, params);
  }

  @Override
  public int addActionLog(String service, String[] params) {
    return IActionLogModuleJNI.ActionLog_addActionLog__SWIG_1(swigCPtr, this, service, params);
  }

  @Override
  public int disableUpload() {
    return IActionLogModuleJNI.ActionLog_disableUpload(swigCPtr, this);
  }

  @Override
  public int enableUpload() {
    return IActionLogModuleJNI.ActionLog_enableUpload(swigCPtr, this);
  }

  @Override
  public int upload() {
    return IActionLogModuleJNI.ActionLog_upload(swigCPtr, this);
  }

}
